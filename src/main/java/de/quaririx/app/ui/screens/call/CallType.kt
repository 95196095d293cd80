/*
 * Distinguishes a voice call from a video call.
 */
package de.quaririx.app.ui.screens.call

enum class CallType { VOICE, VIDEO }
