package com.cyviren.compass.files.ui.cloudfile.viewmodel

/**
 * The state of the home file switch (cloud / offline pages) under the name the offline list uses;
 * both lists share one instance through the store keyed by its class name.
 */
typealias HomeFileSwitchViewModel = CloudFileStateViewModel
