package tuples

class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?)
