package velrolia.tech.pasarind.fragment

/**
 * File-private constants, visible only within this file.
 */
private const val STORE_TABLE_ID = "storeTableId"
private const val STORE_TABLE_NAME = "storeTableName"
private const val ARG_ONLY_FROM_BAYARIND = "ARG_ONLY_FROM_BAYARIND"
