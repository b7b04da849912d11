/*
 * The root binder of the service process: hands out the engine manager and the profile manager.
 */
package com.github.kr328.clash.service.remote

interface IRemoteService {
    fun clash(): IClashManager
    fun profile(): IProfileManager
}
