/*
 * Three performance levels whose ordinal order runs LOW, MEDIUM, HIGH.
 */
package de.quaririx.app.data.model

enum class PerformanceTier {
    LOW,
    MEDIUM,
    HIGH
}
