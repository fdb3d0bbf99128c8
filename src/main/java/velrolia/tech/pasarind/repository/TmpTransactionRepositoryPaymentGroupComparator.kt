/*
 * Orders payment methods by groupType ascending via compareValues, so null groups sort first.
 */
package velrolia.tech.pasarind.repository

import velrolia.tech.pasarind.database.model.PaymentMethod

private class TmpTransactionRepositoryPaymentGroupComparator : Comparator<PaymentMethod> {
    override fun compare(a: PaymentMethod, b: PaymentMethod): Int = compareValues(a.groupType, b.groupType)
}
