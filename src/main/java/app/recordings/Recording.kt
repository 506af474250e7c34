package app.recordings

/** One recording of the Movies dir, with the texts that the list shows. */
data class Recording(
    val path: String,
    val name: String,
    val size: String,
    val duration: String,
    val timestamp: Long
)
