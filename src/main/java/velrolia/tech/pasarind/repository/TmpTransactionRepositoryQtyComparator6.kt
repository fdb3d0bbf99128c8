/*
 * Puts promo filter rows with a greater qty before smaller ones by comparing b first; equal
 * quantities compare as zero and keep their relative order.
 */
package velrolia.tech.pasarind.repository

import velrolia.tech.pasarind.database.dao.TmpTransactionDao

private class TmpTransactionRepositoryQtyComparator6 : Comparator<TmpTransactionDao.TmpTransactionPromoFilter> {
    override fun compare(a: TmpTransactionDao.TmpTransactionPromoFilter, b: TmpTransactionDao.TmpTransactionPromoFilter): Int = compareValues(b.qty, a.qty)
}
