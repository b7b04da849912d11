package com.github.kr328.clash.service

import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.util.ConfigComposer

// Result of checking the settings, used as the update error
suspend fun checkDesyncSettings(settings: DesyncProfileSettings) =
    ConfigComposer.check(settings)
