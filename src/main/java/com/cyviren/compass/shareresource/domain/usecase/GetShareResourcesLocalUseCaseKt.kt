package com.cyviren.compass.shareresource.domain.usecase
