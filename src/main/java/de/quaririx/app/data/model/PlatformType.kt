/*
 * Client platforms as three fixed constants: iOS, Android and web.
 */
package de.quaririx.app.data.model

enum class PlatformType {
    IOS, ANDROID, WEB
}
