package checks

/** Kotlin's null checks, as Java callers need them. */
object NullCheck {
    @JvmStatic
    fun checkValue(expression: String, value: Any?) {
        if (value == null) throw NullPointerException("$expression must not be null")
    }

    @JvmStatic
    fun checkParameter(name: String, value: Any?) {
        if (value == null) throw NullPointerException("Parameter specified as non-null is null: parameter $name")
    }

    @JvmStatic
    fun throwUninitialized(name: String) {
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
    }
}
