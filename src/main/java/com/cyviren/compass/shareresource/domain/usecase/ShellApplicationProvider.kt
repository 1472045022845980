/*
 * A function object that returns the BaseShellApplication instance each time it is invoked.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.jaldevel.drive.kernel.BaseShellApplication

internal object ShellApplicationProvider : () -> BaseShellApplication {
    override fun invoke() = BaseShellApplication.getInstance()
}
