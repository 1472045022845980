/*
 * Implements IConfigMediation while adding no members of its own.
 */
package com.cyviren.compass.component.mediation;

import com.jaldevel.drive.mediation.config.IConfigMediation;

public final class ConfigMediationImpl implements IConfigMediation {
}
