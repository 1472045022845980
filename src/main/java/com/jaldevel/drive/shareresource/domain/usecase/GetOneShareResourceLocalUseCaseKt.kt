package com.jaldevel.drive.shareresource.domain.usecase
