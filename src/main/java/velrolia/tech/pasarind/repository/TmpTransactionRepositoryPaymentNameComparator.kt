/*
 * Orders payment promo entries by groupPaymentName ascending; compareValues places null names
 * before any name.
 */
package velrolia.tech.pasarind.repository

import velrolia.tech.pasarind.database.model.ListPaymentPromo

private class TmpTransactionRepositoryPaymentNameComparator : Comparator<ListPaymentPromo> {
    override fun compare(a: ListPaymentPromo, b: ListPaymentPromo): Int = compareValues(a.groupPaymentName, b.groupPaymentName)
}
