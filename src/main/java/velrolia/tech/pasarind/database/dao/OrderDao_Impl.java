/*
 * Stores and reads orders in a Room database. Writes go to the orders, sub_orders and order_item
 * tables, and reads come back from orders as LiveData. Each write method opens its own
 * transaction, runs one compiled statement or an adapter that binds entity fields by position, and
 * commits only if nothing threw; its finally block ends the transaction and returns any borrowed
 * statement. Nested parts of an Order, such as shipping, payment or customer, pass through one
 * shared OrderConverter that turns them into strings on the way in and back into objects on the
 * way out. Each read returns LiveData that re-runs its query when the orders table changes.
 */
package velrolia.tech.pasarind.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import velrolia.tech.pasarind.database.converter.OrderConverter;
import velrolia.tech.pasarind.database.model.Order;
import velrolia.tech.pasarind.database.model.OrderItem;
import velrolia.tech.pasarind.database.model.Shipping;
import velrolia.tech.pasarind.database.model.Suborder;

/**
 * Implements OrderDao for a single RoomDatabase. Every adapter and prepared statement is built
 * once in the constructor and reused across calls, so an instance holds no per-call state beyond
 * what those statements pool. The unchecked and deprecation warnings are silenced for the raw Room
 * utility calls below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDao_Impl implements OrderDao {
  // The database that every statement here compiles against. Its transactions wrap each write, and
  // its invalidation tracker drives the LiveData returned by the read methods.
  private final RoomDatabase __db;

  // Writes whole Order rows with INSERT OR REPLACE. insert and insertMany use it, and both bind
  // fields through the anonymous bind method below.
  private final EntityInsertionAdapter<Order> __insertionAdapterOfOrder;

  // Writes Suborder rows into sub_orders. It is used only by insertManySubOrder.
  private final EntityInsertionAdapter<Suborder> __insertionAdapterOfSuborder;

  // Writes OrderItem rows into order_item. It is used only by insertManyOrderItems.
  private final EntityInsertionAdapter<OrderItem> __insertionAdapterOfOrderItem;

  // Rewrites every column of an existing orders row, matched by its orderId. updateOrder uses it
  // for each element it is given.
  private final EntityDeletionOrUpdateAdapter<Order> __updateAdapterOfOrder;

  // SharedSQLiteStatement keeps one compiled statement that callers borrow with acquire and hand
  // back with release. If the statement is already out when acquire is called, Room gives the
  // caller a fresh one instead of sharing it, so concurrent calls never bind over each other.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Deletes one order row by primary key. It is used by deleteById.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSubOrderById;

  // Deletes every sub order that points at a given order through fk_orderId, as opposed to the
  // single-row delete above it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSubOrderByOrderId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderItemById;

  // Deletes every order item that points at a given sub order through fk_subOrderId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderItemBySuborderId;

  // Changes only the shipping column of one order. The rest of the row stays as it was, unlike the
  // full rewrite done by the update adapter.
  private final SharedSQLiteStatement __preparedStmtOfUpdateShippingOrder;

  // Turns nested objects such as shipping, invoice or payment into strings and back. The same
  // instance serves both the bind methods and the cursor readers, so a value written by one side
  // is parsed by the matching to… method on the other.
  private final OrderConverter __orderConverter = new OrderConverter();

  // Only creates the adapter and statement objects; nothing reaches the database here. Each
  // createQuery string is asked for when its statement is first acquired, so a malformed SQL
  // string would only surface on the first call that uses it.
  public OrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrder = new EntityInsertionAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // The 43 placeholders line up with the 43 columns in the order listed, and bind below must
        // fill them in exactly that order. Several property names differ from their column: total
        // goes to amountBeforeFeeAndDiscount, totalDiscount to discountAmount, grandTotal to
        // totalAmount, stateId to state and qrPoint to storePoint. OR REPLACE means a row whose
        // key already exists is removed and the new one is written in its place.
        return "INSERT OR REPLACE INTO `orders` (`orderId`,`customerId`,`account`,`fk_storeId`,`fk_storeTableId`,`orderName`,`created`,`amountBeforeFeeAndDiscount`,`discountAmount`,`totalAmount`,`additionalFee`,`totalPayment`,`paymentChange`,`state`,`cancelDate`,`reason`,`fromBayarind`,`deliveryStatus`,`refundStatus`,`subOrder`,`storePoint`,`customer`,`totalItem`,`updatedTime`,`paymentMethod`,`cancelBy`,`taxValue`,`taxName`,`taxPercent`,`shipping`,`invoice`,`cashier`,`tax`,`payment`,`categoryId`,`invoiceId`,`jalin`,`refunds`,`viewType`,`itemListText`,`storeTableName`,`stateName`,`stateColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        // Every nullable field follows the same pattern: a null Java value becomes SQL NULL, and
        // anything else is bound with the type that matches the getter. Placeholder numbers start
        // at 1, so position 1 is orderId.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCustomerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCustomerId());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getAccountId());
        }
        if (value.getStoreId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getStoreId());
        }
        if (value.getStoreTableId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getStoreTableId());
        }
        if (value.getOrderName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrderName());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreated());
        }
        // Position 8 is amountBeforeFeeAndDiscount but is filled from getTotal, and positions 9
        // and 10 take getTotalDiscount and getGrandTotal. Moving one of these lines without also
        // moving its column in the INSERT list would store a value under the wrong column.
        if (value.getTotal() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTotal());
        }
        if (value.getTotalDiscount() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTotalDiscount());
        }
        if (value.getGrandTotal() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getGrandTotal());
        }
        if (value.getAdditionalFee() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getAdditionalFee());
        }
        if (value.getTotalPayment() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getTotalPayment());
        }
        if (value.getPaymentChange() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPaymentChange());
        }
        // The order's stateId is stored in the state column. The count queries further down filter
        // on that same column.
        if (value.getStateId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getStateId());
        }
        if (value.getCancelDate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCancelDate());
        }
        if (value.getReason() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getReason());
        }
        if (value.getFromBayarind() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getFromBayarind());
        }
        // deliveryStatus and refundStatus are bound straight from their getters with no null
        // branch. Both therefore always receive a number from the entity.
        stmt.bindLong(18, value.getDeliveryStatus());
        stmt.bindLong(19, value.getRefundStatus());
        // Nested objects are serialised first and then bound as text. If the converter returns
        // null, for example because the sub order value itself is null, the column becomes NULL.
        // The same shape repeats for storePoint, customer, cancelBy, shipping, invoice, cashier,
        // tax, payment, jalin and refunds.
        final String _tmp = __orderConverter.fromSubOrder(value.getSubOrder());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        // qrPoint is written to the storePoint column. The readers below undo this with toQrPoint
        // on the same column.
        final String _tmp_1 = __orderConverter.fromQrPoint(value.getQrPoint());
        if (_tmp_1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_1);
        }
        final String _tmp_2 = __orderConverter.fromCustomer(value.getCustomer());
        if (_tmp_2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_2);
        }
        if (value.getTotalItem() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getTotalItem());
        }
        if (value.getUpdatedTime() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getUpdatedTime());
        }
        if (value.getPaymentMethod() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPaymentMethod());
        }
        // cancelBy and cashier, at position 32 below, both go through fromAccount. Both columns
        // therefore hold the same serialised account format and are read back with toAccount.
        final String _tmp_3 = __orderConverter.fromAccount(value.getCancelBy());
        if (_tmp_3 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_3);
        }
        // taxValue and taxPercent, at position 29, are bound with no null check, the same way as
        // the two status fields.
        stmt.bindLong(27, value.getTaxValue());
        if (value.getTaxName() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getTaxName());
        }
        stmt.bindLong(29, value.getTaxPercent());
        final String _tmp_4 = __orderConverter.fromShipping(value.getShipping());
        if (_tmp_4 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_4);
        }
        final String _tmp_5 = __orderConverter.fromInvoice(value.getInvoice());
        if (_tmp_5 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_5);
        }
        final String _tmp_6 = __orderConverter.fromAccount(value.getCashier());
        if (_tmp_6 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, _tmp_6);
        }
        final String _tmp_7 = __orderConverter.fromTaxDetail(value.getTax());
        if (_tmp_7 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_7);
        }
        final String _tmp_8 = __orderConverter.fromPayment(value.getPayment());
        if (_tmp_8 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_8);
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getCategoryId());
        }
        if (value.getInvoiceId() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getInvoiceId());
        }
        final String _tmp_9 = __orderConverter.fromJalin(value.getJalin());
        if (_tmp_9 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_9);
        }
        final String _tmp_10 = __orderConverter.fromRefunds(value.getRefunds());
        if (_tmp_10 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_10);
        }
        // viewType is also bound directly as a number. It is stored in the row alongside the order
        // data and is restored on every read.
        stmt.bindLong(39, value.getViewType());
        if (value.getItemListText() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getItemListText());
        }
        if (value.getStoreTableName() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getStoreTableName());
        }
        if (value.getStateName() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getStateName());
        }
        if (value.getStateColor() == null) {
          stmt.bindNull(43);
        } else {
          // Position 43 is the last placeholder. Any column added to the INSERT list needs a
          // matching bind here, or that placeholder stays unbound.
          stmt.bindString(43, value.getStateColor());
        }
      }
    };
    this.__insertionAdapterOfSuborder = new EntityInsertionAdapter<Suborder>(__db) {
      @Override
      public String createQuery() {
        // The same replace-on-conflict rule applies to sub orders. Inserting a sub order with an
        // existing subOrderId replaces that row.
        return "INSERT OR REPLACE INTO `sub_orders` (`subOrderId`,`fk_orderId`,`subOrderStateId`,`created`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Suborder value) {
        // A null id is bound as NULL, just as in the Order adapter. The other three fields follow
        // the same null-to-NULL rule.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getOrderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrderId());
        }
        if (value.getSubOrderStateId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getSubOrderStateId());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreated());
        }
      }
    };
    this.__insertionAdapterOfOrderItem = new EntityInsertionAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        // Seventeen columns map one to one onto the OrderItem getters bound below. orderItemId is
        // the first of them.
        return "INSERT OR REPLACE INTO `order_item` (`orderItemId`,`fk_subOrderId`,`fk_productVariantId`,`title`,`subtitle`,`notes`,`basicPrice`,`sellingPrice`,`requestQuantity`,`rejectedQuantity`,`approvedQuantity`,`subtotalBeforeDiscount`,`totalDiscount`,`subtotalAfterDiscount`,`discountDetail`,`itemState`,`promoId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        // The order item key is bound as text, whereas the order and sub order keys above are
        // bound as numbers.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSubOrderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSubOrderId());
        }
        if (value.getProductVariantId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getProductVariantId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubtitle());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNotes());
        }
        if (value.getBasicPrice() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getBasicPrice());
        }
        if (value.getSellingPrice() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSellingPrice());
        }
        if (value.getRequestQuantity() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getRequestQuantity());
        }
        if (value.getRejectedQuantity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getRejectedQuantity());
        }
        if (value.getApprovedQuantity() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getApprovedQuantity());
        }
        if (value.getSubtotalBeforeDiscount() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getSubtotalBeforeDiscount());
        }
        if (value.getTotalDiscount() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getTotalDiscount());
        }
        if (value.getSubtotalAfterDiscount() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getSubtotalAfterDiscount());
        }
        // discountDetail is bound as a number like the price and quantity fields around it. It is
        // not passed through the converter.
        if (value.getDiscountDetail() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getDiscountDetail());
        }
        if (value.getItemState() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getItemState());
        }
        if (value.getPromoId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getPromoId());
        }
      }
    };
    this.__updateAdapterOfOrder = new EntityDeletionOrUpdateAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including orderId itself, and the row is found by the 44th
        // placeholder. OR ABORT makes a constraint failure abort this statement. That exception
        // then leaves updateOrder before its transaction is marked successful.
        return "UPDATE OR ABORT `orders` SET `orderId` = ?,`customerId` = ?,`account` = ?,`fk_storeId` = ?,`fk_storeTableId` = ?,`orderName` = ?,`created` = ?,`amountBeforeFeeAndDiscount` = ?,`discountAmount` = ?,`totalAmount` = ?,`additionalFee` = ?,`totalPayment` = ?,`paymentChange` = ?,`state` = ?,`cancelDate` = ?,`reason` = ?,`fromBayarind` = ?,`deliveryStatus` = ?,`refundStatus` = ?,`subOrder` = ?,`storePoint` = ?,`customer` = ?,`totalItem` = ?,`updatedTime` = ?,`paymentMethod` = ?,`cancelBy` = ?,`taxValue` = ?,`taxName` = ?,`taxPercent` = ?,`shipping` = ?,`invoice` = ?,`cashier` = ?,`tax` = ?,`payment` = ?,`categoryId` = ?,`invoiceId` = ?,`jalin` = ?,`refunds` = ?,`viewType` = ?,`itemListText` = ?,`storeTableName` = ?,`stateName` = ?,`stateColor` = ? WHERE `orderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        // Positions 1 to 43 are bound exactly as in the insertion adapter, with the same
        // property-to-column mapping and the same converter calls. A change to one bind method has
        // to be copied into the other.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCustomerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCustomerId());
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getAccountId());
        }
        if (value.getStoreId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getStoreId());
        }
        if (value.getStoreTableId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getStoreTableId());
        }
        if (value.getOrderName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrderName());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreated());
        }
        if (value.getTotal() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTotal());
        }
        if (value.getTotalDiscount() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTotalDiscount());
        }
        if (value.getGrandTotal() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getGrandTotal());
        }
        if (value.getAdditionalFee() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getAdditionalFee());
        }
        if (value.getTotalPayment() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getTotalPayment());
        }
        if (value.getPaymentChange() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPaymentChange());
        }
        if (value.getStateId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getStateId());
        }
        if (value.getCancelDate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCancelDate());
        }
        if (value.getReason() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getReason());
        }
        if (value.getFromBayarind() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getFromBayarind());
        }
        stmt.bindLong(18, value.getDeliveryStatus());
        stmt.bindLong(19, value.getRefundStatus());
        final String _tmp = __orderConverter.fromSubOrder(value.getSubOrder());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        final String _tmp_1 = __orderConverter.fromQrPoint(value.getQrPoint());
        if (_tmp_1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_1);
        }
        final String _tmp_2 = __orderConverter.fromCustomer(value.getCustomer());
        if (_tmp_2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_2);
        }
        if (value.getTotalItem() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getTotalItem());
        }
        if (value.getUpdatedTime() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getUpdatedTime());
        }
        if (value.getPaymentMethod() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPaymentMethod());
        }
        final String _tmp_3 = __orderConverter.fromAccount(value.getCancelBy());
        if (_tmp_3 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_3);
        }
        stmt.bindLong(27, value.getTaxValue());
        if (value.getTaxName() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getTaxName());
        }
        stmt.bindLong(29, value.getTaxPercent());
        final String _tmp_4 = __orderConverter.fromShipping(value.getShipping());
        if (_tmp_4 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_4);
        }
        final String _tmp_5 = __orderConverter.fromInvoice(value.getInvoice());
        if (_tmp_5 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_5);
        }
        final String _tmp_6 = __orderConverter.fromAccount(value.getCashier());
        if (_tmp_6 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, _tmp_6);
        }
        final String _tmp_7 = __orderConverter.fromTaxDetail(value.getTax());
        if (_tmp_7 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, _tmp_7);
        }
        final String _tmp_8 = __orderConverter.fromPayment(value.getPayment());
        if (_tmp_8 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_8);
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getCategoryId());
        }
        if (value.getInvoiceId() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getInvoiceId());
        }
        final String _tmp_9 = __orderConverter.fromJalin(value.getJalin());
        if (_tmp_9 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_9);
        }
        final String _tmp_10 = __orderConverter.fromRefunds(value.getRefunds());
        if (_tmp_10 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_10);
        }
        stmt.bindLong(39, value.getViewType());
        if (value.getItemListText() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getItemListText());
        }
        if (value.getStoreTableName() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getStoreTableName());
        }
        if (value.getStateName() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getStateName());
        }
        if (value.getStateColor() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getStateColor());
        }
        // The id is bound a second time for WHERE orderId = ?. For id 7, position 1 sets orderId
        // to 7 and position 44 selects the row whose orderId is 7. If the id is null, the
        // comparison with NULL is never true, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindLong(44, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every orders row goes. The statement names only the orders
        // table; sub_orders and order_item are not mentioned in it.
        final String _query = "DELETE FROM orders";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A single parameter, filled by deleteById. An id with no matching row deletes nothing and
        // raises no error.
        final String _query = "DELETE FROM orders WHERE orderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSubOrderById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes one sub order by its own key. The order_item rows that point at it are not named
        // here; deleteOrderItemBySuborderId is a separate call.
        final String _query = "DELETE FROM sub_orders WHERE subOrderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSubOrderByOrderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the foreign key column, so one call can remove any number of sub orders, from
        // zero upward.
        final String _query = "DELETE FROM sub_orders WHERE fk_orderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOrderItemById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes one order item by key. The int argument is bound as a number against
        // orderItemId, while the insert adapter binds that key as text.
        final String _query = "DELETE FROM order_item WHERE orderItemId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOrderItemBySuborderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every item that belongs to one sub order. Zero matches is allowed.
        final String _query = "DELETE FROM order_item WHERE fk_subOrderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateShippingOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes one column of one row and leaves every other column as stored.
        final String _query = "UPDATE orders SET shipping = ? WHERE orderId = ?";
        return _query;
      }
    };
  }

  // Accepts any number of orders, including none. All of them are written in one transaction, so
  // if any row fails the whole batch is rolled back. The assertion first stops this blocking call
  // from running inside a suspending Room transaction.
  @Override
  public void insert(final Order... order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its statement, binds and executes it once per order, then releases
      // it. An exception skips setTransactionSuccessful, and endTransaction then rolls back.
      __insertionAdapterOfOrder.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as insert but takes a List. An empty list opens and commits a transaction that writes
  // nothing.
  @Override
  public void insertMany(final List<Order> orders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrder.insert(orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes all given sub orders in one transaction, replacing rows whose subOrderId already
  // exists.
  @Override
  public void insertManySubOrder(final List<Suborder> subOrders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSuborder.insert(subOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes all given order items in one transaction with the same replace-on-conflict rule.
  @Override
  public void insertManyOrderItems(final List<OrderItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrderItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each given order by its orderId inside one transaction. Orders whose id is not stored,
  // or is null, change no rows.
  @Override
  public void updateOrder(final Order... order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns how many rows changed, and that count is dropped here. A caller
      // cannot tell from this method whether anything matched.
      __updateAdapterOfOrder.handleMultiple(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default deleteAndInsert with this DAO inside one outer transaction. The
  // begin and end calls in the insert and delete methods it uses then nest inside that
  // transaction, so either all of its work is committed or, if anything throws, all of it is
  // rolled back.
  @Override
  public void deleteAndInsert(final List<Order> orders) {
    __db.beginTransaction();
    try {
      OrderDao.DefaultImpls.deleteAndInsert(this, orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the orders table inside its own transaction.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed before the transaction starts and handed back in finally, after
    // endTransaction. It is returned to the shared slot even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Deletes at most one order, since orderId is the WHERE key of the replace and update statements
  // above.
  @Override
  public void deleteById(final int orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The int id is widened to long for bindLong. Any int value fits without loss.
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Deletes one sub order row. Its order items stay unless deleteOrderItemBySuborderId is also
  // called, for example in the same outer transaction.
  @Override
  public void deleteSubOrderById(final int subOrderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubOrderById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, subOrderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSubOrderById.release(_stmt);
    }
  }

  // Deletes all sub orders of one order. The parent order row itself is left as it is.
  @Override
  public void deleteSubOrderByOrderId(final int orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubOrderByOrderId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSubOrderByOrderId.release(_stmt);
    }
  }

  // Deletes a single order item by key, following the same acquire, bind, transaction and release
  // order as the other deletes.
  @Override
  public void deleteOrderItemById(final int orderItemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrderItemById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderItemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrderItemById.release(_stmt);
    }
  }

  // Deletes all items of one sub order. Run before deleteSubOrderById, it leaves no items pointing
  // at the removed sub order.
  @Override
  public void deleteOrderItemBySuborderId(final int suborderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrderItemBySuborderId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, suborderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrderItemBySuborderId.release(_stmt);
    }
  }

  // Replaces only the shipping of one order. Customer, payment and the other columns are
  // untouched.
  @Override
  public void updateShippingOrder(final Shipping shipping, final int orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateShippingOrder.acquire();
    int _argIndex = 1;
    // The shipping object is serialised with the same fromShipping used by the adapters, so
    // readers can parse it with toShipping. A null result binds NULL and clears the stored
    // shipping.
    final String _tmp = __orderConverter.fromShipping(shipping);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    // The index is set to 2 for the WHERE orderId = ? placeholder, which comes after the SET
    // placeholder in the SQL.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateShippingOrder.release(_stmt);
    }
  }

  // Returns LiveData for one order, which re-reads the row whenever the orders table changes. It
  // yields null while no row has that id, including after the order is deleted.
  @Override
  public LiveData<Order> detail(final int orderId) {
    // LIMIT 1 stops the query after one row, and the code below reads only the first row anyway.
    final String _sql = "SELECT * FROM orders WHERE orderId = ? LIMIT 1";
    // The query object comes from Room's pool sized for one argument. It is kept for the life of
    // the LiveData, because every invalidation runs the same bound query again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    // Only orders is observed, so writes to sub_orders or order_item alone do not re-run this
    // query. The false flag means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, false, new Callable<Order>() {
      @Override
      public Order call() throws Exception {
        // Runs the bound query. The two trailing arguments ask for no copy of the cursor and no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column position is looked up by name once, before any row is read.
          // getColumnIndexOrThrow throws if a column is missing, so a schema without one of these
          // 43 columns fails here rather than returning a half-filled order.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_storeId");
          final int _cursorIndexOfStoreTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_storeTableId");
          final int _cursorIndexOfOrderName = CursorUtil.getColumnIndexOrThrow(_cursor, "orderName");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "amountBeforeFeeAndDiscount");
          final int _cursorIndexOfTotalDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discountAmount");
          final int _cursorIndexOfGrandTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAmount");
          final int _cursorIndexOfAdditionalFee = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalFee");
          final int _cursorIndexOfTotalPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPayment");
          final int _cursorIndexOfPaymentChange = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentChange");
          final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCancelDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelDate");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfFromBayarind = CursorUtil.getColumnIndexOrThrow(_cursor, "fromBayarind");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfRefundStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "refundStatus");
          final int _cursorIndexOfSubOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "subOrder");
          final int _cursorIndexOfQrPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "storePoint");
          final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
          final int _cursorIndexOfTotalItem = CursorUtil.getColumnIndexOrThrow(_cursor, "totalItem");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
          final int _cursorIndexOfPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethod");
          final int _cursorIndexOfCancelBy = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelBy");
          final int _cursorIndexOfTaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "taxValue");
          final int _cursorIndexOfTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "taxName");
          final int _cursorIndexOfTaxPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPercent");
          final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
          final int _cursorIndexOfInvoice = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice");
          final int _cursorIndexOfCashier = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier");
          final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
          final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceId");
          final int _cursorIndexOfJalin = CursorUtil.getColumnIndexOrThrow(_cursor, "jalin");
          final int _cursorIndexOfRefunds = CursorUtil.getColumnIndexOrThrow(_cursor, "refunds");
          final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
          final int _cursorIndexOfItemListText = CursorUtil.getColumnIndexOrThrow(_cursor, "itemListText");
          final int _cursorIndexOfStoreTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "storeTableName");
          final int _cursorIndexOfStateName = CursorUtil.getColumnIndexOrThrow(_cursor, "stateName");
          final int _cursorIndexOfStateColor = CursorUtil.getColumnIndexOrThrow(_cursor, "stateColor");
          final Order _result;
          // moveToFirst is false for an empty result, so a missing id produces null instead of an
          // empty Order.
          if(_cursor.moveToFirst()) {
            _result = new Order();
            final Integer _tmpId;
            // An SQL NULL becomes a Java null instead of the 0 that getInt would return. The same
            // check is repeated for every nullable boxed or String field.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final Integer _tmpCustomerId;
            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
              _tmpCustomerId = null;
            } else {
              _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            }
            _result.setCustomerId(_tmpCustomerId);
            final Integer _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            }
            _result.setAccountId(_tmpAccountId);
            final Integer _tmpStoreId;
            if (_cursor.isNull(_cursorIndexOfStoreId)) {
              _tmpStoreId = null;
            } else {
              _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            }
            _result.setStoreId(_tmpStoreId);
            final Integer _tmpStoreTableId;
            if (_cursor.isNull(_cursorIndexOfStoreTableId)) {
              _tmpStoreTableId = null;
            } else {
              _tmpStoreTableId = _cursor.getInt(_cursorIndexOfStoreTableId);
            }
            _result.setStoreTableId(_tmpStoreTableId);
            final String _tmpOrderName;
            if (_cursor.isNull(_cursorIndexOfOrderName)) {
              _tmpOrderName = null;
            } else {
              _tmpOrderName = _cursor.getString(_cursorIndexOfOrderName);
            }
            _result.setOrderName(_tmpOrderName);
            final String _tmpCreated;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmpCreated = null;
            } else {
              _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
            }
            _result.setCreated(_tmpCreated);
            final Integer _tmpTotal;
            if (_cursor.isNull(_cursorIndexOfTotal)) {
              _tmpTotal = null;
            } else {
              _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
            }
            _result.setTotal(_tmpTotal);
            final Integer _tmpTotalDiscount;
            if (_cursor.isNull(_cursorIndexOfTotalDiscount)) {
              _tmpTotalDiscount = null;
            } else {
              _tmpTotalDiscount = _cursor.getInt(_cursorIndexOfTotalDiscount);
            }
            _result.setTotalDiscount(_tmpTotalDiscount);
            final Integer _tmpGrandTotal;
            if (_cursor.isNull(_cursorIndexOfGrandTotal)) {
              _tmpGrandTotal = null;
            } else {
              _tmpGrandTotal = _cursor.getInt(_cursorIndexOfGrandTotal);
            }
            _result.setGrandTotal(_tmpGrandTotal);
            final Integer _tmpAdditionalFee;
            if (_cursor.isNull(_cursorIndexOfAdditionalFee)) {
              _tmpAdditionalFee = null;
            } else {
              _tmpAdditionalFee = _cursor.getInt(_cursorIndexOfAdditionalFee);
            }
            _result.setAdditionalFee(_tmpAdditionalFee);
            final Integer _tmpTotalPayment;
            if (_cursor.isNull(_cursorIndexOfTotalPayment)) {
              _tmpTotalPayment = null;
            } else {
              _tmpTotalPayment = _cursor.getInt(_cursorIndexOfTotalPayment);
            }
            _result.setTotalPayment(_tmpTotalPayment);
            final Integer _tmpPaymentChange;
            if (_cursor.isNull(_cursorIndexOfPaymentChange)) {
              _tmpPaymentChange = null;
            } else {
              _tmpPaymentChange = _cursor.getInt(_cursorIndexOfPaymentChange);
            }
            _result.setPaymentChange(_tmpPaymentChange);
            final Integer _tmpStateId;
            if (_cursor.isNull(_cursorIndexOfStateId)) {
              _tmpStateId = null;
            } else {
              _tmpStateId = _cursor.getInt(_cursorIndexOfStateId);
            }
            _result.setStateId(_tmpStateId);
            final String _tmpCancelDate;
            if (_cursor.isNull(_cursorIndexOfCancelDate)) {
              _tmpCancelDate = null;
            } else {
              _tmpCancelDate = _cursor.getString(_cursorIndexOfCancelDate);
            }
            _result.setCancelDate(_tmpCancelDate);
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            _result.setReason(_tmpReason);
            final Integer _tmpFromBayarind;
            if (_cursor.isNull(_cursorIndexOfFromBayarind)) {
              _tmpFromBayarind = null;
            } else {
              _tmpFromBayarind = _cursor.getInt(_cursorIndexOfFromBayarind);
            }
            _result.setFromBayarind(_tmpFromBayarind);
            // deliveryStatus and refundStatus are read with getInt and no isNull check, mirroring
            // how they are bound. Whatever getInt returns for a NULL cell is stored as is.
            _result.setDeliveryStatus(_cursor.getInt(_cursorIndexOfDeliveryStatus));
            _result.setRefundStatus(_cursor.getInt(_cursorIndexOfRefundStatus));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSubOrder)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSubOrder);
            }
            // The stored text is parsed back through the same converter that wrote it. A NULL
            // column passes null into toSubOrder, and whatever that returns is set on the order.
            _result.setSubOrder(__orderConverter.toSubOrder(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfQrPoint)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfQrPoint);
            }
            _result.setQrPoint(__orderConverter.toQrPoint(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCustomer)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCustomer);
            }
            _result.setCustomer(__orderConverter.toCustomer(_tmp_2));
            final Integer _tmpTotalItem;
            if (_cursor.isNull(_cursorIndexOfTotalItem)) {
              _tmpTotalItem = null;
            } else {
              _tmpTotalItem = _cursor.getInt(_cursorIndexOfTotalItem);
            }
            _result.setTotalItem(_tmpTotalItem);
            // updatedTime is the one numeric field read with getLong into a Long. All the other
            // numeric columns are read with getInt.
            final Long _tmpUpdatedTime;
            if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
              _tmpUpdatedTime = null;
            } else {
              _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
            }
            _result.setUpdatedTime(_tmpUpdatedTime);
            final String _tmpPaymentMethod;
            if (_cursor.isNull(_cursorIndexOfPaymentMethod)) {
              _tmpPaymentMethod = null;
            } else {
              _tmpPaymentMethod = _cursor.getString(_cursorIndexOfPaymentMethod);
            }
            _result.setPaymentMethod(_tmpPaymentMethod);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCancelBy)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCancelBy);
            }
            // Both cancelBy here and cashier further down are rebuilt with toAccount, because both
            // were written with fromAccount.
            _result.setCancelBy(__orderConverter.toAccount(_tmp_3));
            _result.setTaxValue(_cursor.getInt(_cursorIndexOfTaxValue));
            final String _tmpTaxName;
            if (_cursor.isNull(_cursorIndexOfTaxName)) {
              _tmpTaxName = null;
            } else {
              _tmpTaxName = _cursor.getString(_cursorIndexOfTaxName);
            }
            _result.setTaxName(_tmpTaxName);
            // taxPercent, like taxValue above, is read with getInt and no null check.
            _result.setTaxPercent(_cursor.getInt(_cursorIndexOfTaxPercent));
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfShipping)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfShipping);
            }
            _result.setShipping(__orderConverter.toShipping(_tmp_4));
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfInvoice)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfInvoice);
            }
            _result.setInvoice(__orderConverter.toInvoice(_tmp_5));
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCashier)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfCashier);
            }
            _result.setCashier(__orderConverter.toAccount(_tmp_6));
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTax)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfTax);
            }
            _result.setTax(__orderConverter.toTaxDetail(_tmp_7));
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfPayment)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfPayment);
            }
            _result.setPayment(__orderConverter.toPayment(_tmp_8));
            final String _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            }
            _result.setCategoryId(_tmpCategoryId);
            final String _tmpInvoiceId;
            if (_cursor.isNull(_cursorIndexOfInvoiceId)) {
              _tmpInvoiceId = null;
            } else {
              _tmpInvoiceId = _cursor.getString(_cursorIndexOfInvoiceId);
            }
            _result.setInvoiceId(_tmpInvoiceId);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfJalin)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfJalin);
            }
            // jalin and refunds are rebuilt through their own converter methods, the same way they
            // were serialised.
            _result.setJalin(__orderConverter.toJalin(_tmp_9));
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfRefunds)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfRefunds);
            }
            _result.setRefunds(__orderConverter.toRefunds(_tmp_10));
            // viewType is restored as stored, with no null handling, because it is read into a
            // plain int setter.
            _result.setViewType(_cursor.getInt(_cursorIndexOfViewType));
            final String _tmpItemListText;
            if (_cursor.isNull(_cursorIndexOfItemListText)) {
              _tmpItemListText = null;
            } else {
              _tmpItemListText = _cursor.getString(_cursorIndexOfItemListText);
            }
            _result.setItemListText(_tmpItemListText);
            final String _tmpStoreTableName;
            if (_cursor.isNull(_cursorIndexOfStoreTableName)) {
              _tmpStoreTableName = null;
            } else {
              _tmpStoreTableName = _cursor.getString(_cursorIndexOfStoreTableName);
            }
            _result.setStoreTableName(_tmpStoreTableName);
            final String _tmpStateName;
            if (_cursor.isNull(_cursorIndexOfStateName)) {
              _tmpStateName = null;
            } else {
              _tmpStateName = _cursor.getString(_cursorIndexOfStateName);
            }
            _result.setStateName(_tmpStateName);
            final String _tmpStateColor;
            if (_cursor.isNull(_cursorIndexOfStateColor)) {
              _tmpStateColor = null;
            } else {
              _tmpStateColor = _cursor.getString(_cursorIndexOfStateColor);
            }
            _result.setStateColor(_tmpStateColor);
          } else {
            // This is the branch for an id with no row. The LiveData then emits null.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so it is released whether mapping succeeds or a
          // converter throws.
          _cursor.close();
        }
      }

      // The pooled query is released only when this Callable is garbage collected, not after each
      // run. This keeps it valid for every re-run the LiveData triggers.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Counts orders of one store table whose state column is 0 or 1, as LiveData that refreshes when
  // orders changes.
  @Override
  public LiveData<Integer> getTotalPendingTransaction(final int storeTableId) {
    // The two state values are fixed in the SQL, and only the table id is a parameter. For table 5
    // with three rows in state 0, one in state 1 and two in state 2, the count is 4.
    final String _sql = " SELECT    COUNT(*)  FROM    orders  WHERE    state IN (       0,       1 )  AND    fk_storeTableId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeTableId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns a single row even when nothing matches, so the usual result for an
          // empty match is 0. The null branches are only taken if no row or a NULL cell comes
          // back.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Counts orders in state 0 or 1 that have no store table. This needs its own query because
  // fk_storeTableId = NULL never matches; only IS NULL finds those rows.
  @Override
  public LiveData<Integer> getTotalNoTableTransaction() {
    final String _sql = " SELECT    COUNT(*)  FROM    orders  WHERE    state IN (       0,       1 )  AND    fk_storeTableId IS NULL";
    // Zero arguments are requested from the pool because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every order whose state column equals the given value, as LiveData over orders. The
  // value is bound as text even though the other queries compare state with numbers.
  @Override
  public LiveData<List<Order>> getAllOutletOrder(final String state) {
    final String _sql = "SELECT * FROM orders WHERE state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null state binds NULL, and state = NULL matches no row, so the list is empty, not null.
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, false, new Callable<List<Order>>() {
      @Override
      public List<Order> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_storeId");
          final int _cursorIndexOfStoreTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_storeTableId");
          final int _cursorIndexOfOrderName = CursorUtil.getColumnIndexOrThrow(_cursor, "orderName");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "amountBeforeFeeAndDiscount");
          final int _cursorIndexOfTotalDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discountAmount");
          final int _cursorIndexOfGrandTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAmount");
          final int _cursorIndexOfAdditionalFee = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalFee");
          final int _cursorIndexOfTotalPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPayment");
          final int _cursorIndexOfPaymentChange = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentChange");
          final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCancelDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelDate");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfFromBayarind = CursorUtil.getColumnIndexOrThrow(_cursor, "fromBayarind");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfRefundStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "refundStatus");
          final int _cursorIndexOfSubOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "subOrder");
          final int _cursorIndexOfQrPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "storePoint");
          final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
          final int _cursorIndexOfTotalItem = CursorUtil.getColumnIndexOrThrow(_cursor, "totalItem");
          final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
          final int _cursorIndexOfPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethod");
          final int _cursorIndexOfCancelBy = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelBy");
          final int _cursorIndexOfTaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "taxValue");
          final int _cursorIndexOfTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "taxName");
          final int _cursorIndexOfTaxPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPercent");
          final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
          final int _cursorIndexOfInvoice = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice");
          final int _cursorIndexOfCashier = CursorUtil.getColumnIndexOrThrow(_cursor, "cashier");
          final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
          final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceId");
          final int _cursorIndexOfJalin = CursorUtil.getColumnIndexOrThrow(_cursor, "jalin");
          final int _cursorIndexOfRefunds = CursorUtil.getColumnIndexOrThrow(_cursor, "refunds");
          final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
          final int _cursorIndexOfItemListText = CursorUtil.getColumnIndexOrThrow(_cursor, "itemListText");
          final int _cursorIndexOfStoreTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "storeTableName");
          final int _cursorIndexOfStateName = CursorUtil.getColumnIndexOrThrow(_cursor, "stateName");
          final int _cursorIndexOfStateColor = CursorUtil.getColumnIndexOrThrow(_cursor, "stateColor");
          // The list is presized to the cursor's row count, and zero rows give an empty list.
          final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext both reaches row one and ends
          // the loop after the last row. Each pass builds a new Order from the current row.
          while(_cursor.moveToNext()) {
            final Order _item;
            _item = new Order();
            // Column indexes were resolved once above, so each row only reads values. The field
            // mapping is the same as in detail.
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final Integer _tmpCustomerId;
            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
              _tmpCustomerId = null;
            } else {
              _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            }
            _item.setCustomerId(_tmpCustomerId);
            final Integer _tmpAccountId;
            if (_cursor.isNull(_cursorIndexOfAccountId)) {
              _tmpAccountId = null;
            } else {
              _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            }
            _item.setAccountId(_tmpAccountId);
            final Integer _tmpStoreId;
            if (_cursor.isNull(_cursorIndexOfStoreId)) {
              _tmpStoreId = null;
            } else {
              _tmpStoreId = _cursor.getInt(_cursorIndexOfStoreId);
            }
            _item.setStoreId(_tmpStoreId);
            final Integer _tmpStoreTableId;
            if (_cursor.isNull(_cursorIndexOfStoreTableId)) {
              _tmpStoreTableId = null;
            } else {
              _tmpStoreTableId = _cursor.getInt(_cursorIndexOfStoreTableId);
            }
            _item.setStoreTableId(_tmpStoreTableId);
            final String _tmpOrderName;
            if (_cursor.isNull(_cursorIndexOfOrderName)) {
              _tmpOrderName = null;
            } else {
              _tmpOrderName = _cursor.getString(_cursorIndexOfOrderName);
            }
            _item.setOrderName(_tmpOrderName);
            final String _tmpCreated;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmpCreated = null;
            } else {
              _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
            }
            _item.setCreated(_tmpCreated);
            final Integer _tmpTotal;
            if (_cursor.isNull(_cursorIndexOfTotal)) {
              _tmpTotal = null;
            } else {
              _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
            }
            _item.setTotal(_tmpTotal);
            final Integer _tmpTotalDiscount;
            if (_cursor.isNull(_cursorIndexOfTotalDiscount)) {
              _tmpTotalDiscount = null;
            } else {
              _tmpTotalDiscount = _cursor.getInt(_cursorIndexOfTotalDiscount);
            }
            _item.setTotalDiscount(_tmpTotalDiscount);
            final Integer _tmpGrandTotal;
            if (_cursor.isNull(_cursorIndexOfGrandTotal)) {
              _tmpGrandTotal = null;
            } else {
              _tmpGrandTotal = _cursor.getInt(_cursorIndexOfGrandTotal);
            }
            _item.setGrandTotal(_tmpGrandTotal);
            final Integer _tmpAdditionalFee;
            if (_cursor.isNull(_cursorIndexOfAdditionalFee)) {
              _tmpAdditionalFee = null;
            } else {
              _tmpAdditionalFee = _cursor.getInt(_cursorIndexOfAdditionalFee);
            }
            _item.setAdditionalFee(_tmpAdditionalFee);
            final Integer _tmpTotalPayment;
            if (_cursor.isNull(_cursorIndexOfTotalPayment)) {
              _tmpTotalPayment = null;
            } else {
              _tmpTotalPayment = _cursor.getInt(_cursorIndexOfTotalPayment);
            }
            _item.setTotalPayment(_tmpTotalPayment);
            final Integer _tmpPaymentChange;
            if (_cursor.isNull(_cursorIndexOfPaymentChange)) {
              _tmpPaymentChange = null;
            } else {
              _tmpPaymentChange = _cursor.getInt(_cursorIndexOfPaymentChange);
            }
            _item.setPaymentChange(_tmpPaymentChange);
            final Integer _tmpStateId;
            if (_cursor.isNull(_cursorIndexOfStateId)) {
              _tmpStateId = null;
            } else {
              _tmpStateId = _cursor.getInt(_cursorIndexOfStateId);
            }
            _item.setStateId(_tmpStateId);
            final String _tmpCancelDate;
            if (_cursor.isNull(_cursorIndexOfCancelDate)) {
              _tmpCancelDate = null;
            } else {
              _tmpCancelDate = _cursor.getString(_cursorIndexOfCancelDate);
            }
            _item.setCancelDate(_tmpCancelDate);
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            _item.setReason(_tmpReason);
            final Integer _tmpFromBayarind;
            if (_cursor.isNull(_cursorIndexOfFromBayarind)) {
              _tmpFromBayarind = null;
            } else {
              _tmpFromBayarind = _cursor.getInt(_cursorIndexOfFromBayarind);
            }
            _item.setFromBayarind(_tmpFromBayarind);
            _item.setDeliveryStatus(_cursor.getInt(_cursorIndexOfDeliveryStatus));
            _item.setRefundStatus(_cursor.getInt(_cursorIndexOfRefundStatus));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSubOrder)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSubOrder);
            }
            // Converter-backed fields are rebuilt per row. Each Order in the list gets its own
            // parsed sub order, customer and other nested objects, not shared instances.
            _item.setSubOrder(__orderConverter.toSubOrder(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfQrPoint)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfQrPoint);
            }
            _item.setQrPoint(__orderConverter.toQrPoint(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCustomer)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfCustomer);
            }
            _item.setCustomer(__orderConverter.toCustomer(_tmp_2));
            final Integer _tmpTotalItem;
            if (_cursor.isNull(_cursorIndexOfTotalItem)) {
              _tmpTotalItem = null;
            } else {
              _tmpTotalItem = _cursor.getInt(_cursorIndexOfTotalItem);
            }
            _item.setTotalItem(_tmpTotalItem);
            final Long _tmpUpdatedTime;
            if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
              _tmpUpdatedTime = null;
            } else {
              _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
            }
            _item.setUpdatedTime(_tmpUpdatedTime);
            final String _tmpPaymentMethod;
            if (_cursor.isNull(_cursorIndexOfPaymentMethod)) {
              _tmpPaymentMethod = null;
            } else {
              _tmpPaymentMethod = _cursor.getString(_cursorIndexOfPaymentMethod);
            }
            _item.setPaymentMethod(_tmpPaymentMethod);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCancelBy)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCancelBy);
            }
            _item.setCancelBy(__orderConverter.toAccount(_tmp_3));
            _item.setTaxValue(_cursor.getInt(_cursorIndexOfTaxValue));
            final String _tmpTaxName;
            if (_cursor.isNull(_cursorIndexOfTaxName)) {
              _tmpTaxName = null;
            } else {
              _tmpTaxName = _cursor.getString(_cursorIndexOfTaxName);
            }
            _item.setTaxName(_tmpTaxName);
            _item.setTaxPercent(_cursor.getInt(_cursorIndexOfTaxPercent));
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfShipping)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfShipping);
            }
            _item.setShipping(__orderConverter.toShipping(_tmp_4));
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfInvoice)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfInvoice);
            }
            _item.setInvoice(__orderConverter.toInvoice(_tmp_5));
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCashier)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfCashier);
            }
            _item.setCashier(__orderConverter.toAccount(_tmp_6));
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTax)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfTax);
            }
            _item.setTax(__orderConverter.toTaxDetail(_tmp_7));
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfPayment)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfPayment);
            }
            _item.setPayment(__orderConverter.toPayment(_tmp_8));
            final String _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            }
            _item.setCategoryId(_tmpCategoryId);
            final String _tmpInvoiceId;
            if (_cursor.isNull(_cursorIndexOfInvoiceId)) {
              _tmpInvoiceId = null;
            } else {
              _tmpInvoiceId = _cursor.getString(_cursorIndexOfInvoiceId);
            }
            _item.setInvoiceId(_tmpInvoiceId);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfJalin)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfJalin);
            }
            _item.setJalin(__orderConverter.toJalin(_tmp_9));
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfRefunds)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfRefunds);
            }
            _item.setRefunds(__orderConverter.toRefunds(_tmp_10));
            _item.setViewType(_cursor.getInt(_cursorIndexOfViewType));
            final String _tmpItemListText;
            if (_cursor.isNull(_cursorIndexOfItemListText)) {
              _tmpItemListText = null;
            } else {
              _tmpItemListText = _cursor.getString(_cursorIndexOfItemListText);
            }
            _item.setItemListText(_tmpItemListText);
            final String _tmpStoreTableName;
            if (_cursor.isNull(_cursorIndexOfStoreTableName)) {
              _tmpStoreTableName = null;
            } else {
              _tmpStoreTableName = _cursor.getString(_cursorIndexOfStoreTableName);
            }
            _item.setStoreTableName(_tmpStoreTableName);
            final String _tmpStateName;
            if (_cursor.isNull(_cursorIndexOfStateName)) {
              _tmpStateName = null;
            } else {
              _tmpStateName = _cursor.getString(_cursorIndexOfStateName);
            }
            _item.setStateName(_tmpStateName);
            final String _tmpStateColor;
            if (_cursor.isNull(_cursorIndexOfStateColor)) {
              _tmpStateColor = null;
            } else {
              _tmpStateColor = _cursor.getString(_cursorIndexOfStateColor);
            }
            _item.setStateColor(_tmpStateColor);
            // Orders are appended in the order the cursor returns them. The SQL has no ORDER BY,
            // so that order is whatever SQLite yields.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs a query supplied by the caller and maps each row to an Order. The LiveData re-runs it
  // whenever orders changes, so the query should read from orders for refreshes to make sense.
  @Override
  public LiveData<List<Order>> getAllOrder(final SupportSQLiteQuery _internalQuery) {
    // Only orders is listed as observed, whatever tables the caller's query touches. There is no
    // finalize here, because the query object belongs to the caller and is not taken from Room's
    // pool.
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, false, new Callable<List<Order>>() {
      @Override
      public List<Order> call() throws Exception {
        // The caller's query is run as given, including any arguments it already carries.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {
          final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Order _item;
            // Rows go through the lenient converter below, so a query that selects only some of
            // the order columns still produces Order objects instead of throwing.
            _item = __entityCursorConverter_velroliaTechPasarindDatabaseModelOrder(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Reports that no converter instances need to be handed to this DAO from outside. The
  // OrderConverter it uses is created in its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one Order from the current cursor row, using only the columns that are present. Unlike
  // the readers in detail and getAllOutletOrder, it tolerates missing columns, which suits the
  // arbitrary queries passed to getAllOrder. Indexes are looked up again for each row.
  private Order __entityCursorConverter_velroliaTechPasarindDatabaseModelOrder(
      final Cursor cursor) {
    final Order _entity;
    // getColumnIndex returns -1 for a name the cursor lacks, where getColumnIndexOrThrow would
    // throw. Every setter below is skipped for a -1 index.
    final int _cursorIndexOfId = cursor.getColumnIndex("orderId");
    final int _cursorIndexOfCustomerId = cursor.getColumnIndex("customerId");
    final int _cursorIndexOfAccountId = cursor.getColumnIndex("account");
    final int _cursorIndexOfStoreId = cursor.getColumnIndex("fk_storeId");
    final int _cursorIndexOfStoreTableId = cursor.getColumnIndex("fk_storeTableId");
    final int _cursorIndexOfOrderName = cursor.getColumnIndex("orderName");
    final int _cursorIndexOfCreated = cursor.getColumnIndex("created");
    final int _cursorIndexOfTotal = cursor.getColumnIndex("amountBeforeFeeAndDiscount");
    final int _cursorIndexOfTotalDiscount = cursor.getColumnIndex("discountAmount");
    final int _cursorIndexOfGrandTotal = cursor.getColumnIndex("totalAmount");
    final int _cursorIndexOfAdditionalFee = cursor.getColumnIndex("additionalFee");
    final int _cursorIndexOfTotalPayment = cursor.getColumnIndex("totalPayment");
    final int _cursorIndexOfPaymentChange = cursor.getColumnIndex("paymentChange");
    final int _cursorIndexOfStateId = cursor.getColumnIndex("state");
    final int _cursorIndexOfCancelDate = cursor.getColumnIndex("cancelDate");
    final int _cursorIndexOfReason = cursor.getColumnIndex("reason");
    final int _cursorIndexOfFromBayarind = cursor.getColumnIndex("fromBayarind");
    final int _cursorIndexOfDeliveryStatus = cursor.getColumnIndex("deliveryStatus");
    final int _cursorIndexOfRefundStatus = cursor.getColumnIndex("refundStatus");
    final int _cursorIndexOfSubOrder = cursor.getColumnIndex("subOrder");
    final int _cursorIndexOfQrPoint = cursor.getColumnIndex("storePoint");
    final int _cursorIndexOfCustomer = cursor.getColumnIndex("customer");
    final int _cursorIndexOfTotalItem = cursor.getColumnIndex("totalItem");
    final int _cursorIndexOfUpdatedTime = cursor.getColumnIndex("updatedTime");
    final int _cursorIndexOfPaymentMethod = cursor.getColumnIndex("paymentMethod");
    final int _cursorIndexOfCancelBy = cursor.getColumnIndex("cancelBy");
    final int _cursorIndexOfTaxValue = cursor.getColumnIndex("taxValue");
    final int _cursorIndexOfTaxName = cursor.getColumnIndex("taxName");
    final int _cursorIndexOfTaxPercent = cursor.getColumnIndex("taxPercent");
    final int _cursorIndexOfShipping = cursor.getColumnIndex("shipping");
    final int _cursorIndexOfInvoice = cursor.getColumnIndex("invoice");
    final int _cursorIndexOfCashier = cursor.getColumnIndex("cashier");
    final int _cursorIndexOfTax = cursor.getColumnIndex("tax");
    final int _cursorIndexOfPayment = cursor.getColumnIndex("payment");
    final int _cursorIndexOfCategoryId = cursor.getColumnIndex("categoryId");
    final int _cursorIndexOfInvoiceId = cursor.getColumnIndex("invoiceId");
    final int _cursorIndexOfJalin = cursor.getColumnIndex("jalin");
    final int _cursorIndexOfRefunds = cursor.getColumnIndex("refunds");
    final int _cursorIndexOfViewType = cursor.getColumnIndex("viewType");
    final int _cursorIndexOfItemListText = cursor.getColumnIndex("itemListText");
    final int _cursorIndexOfStoreTableName = cursor.getColumnIndex("storeTableName");
    final int _cursorIndexOfStateName = cursor.getColumnIndex("stateName");
    final int _cursorIndexOfStateColor = cursor.getColumnIndex("stateColor");
    // The Order is created before any column is checked. A field whose column is absent keeps
    // whatever value a new Order starts with; for a query selecting only orderId and state, every
    // other field stays at that starting value.
    _entity = new Order();
    // Present columns use the same null-to-null and getInt rules as the strict readers, so a row
    // fetched here and one fetched by detail agree on every column both contain.
    if (_cursorIndexOfId != -1) {
      final Integer _tmpId;
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getInt(_cursorIndexOfId);
      }
      _entity.setId(_tmpId);
    }
    if (_cursorIndexOfCustomerId != -1) {
      final Integer _tmpCustomerId;
      if (cursor.isNull(_cursorIndexOfCustomerId)) {
        _tmpCustomerId = null;
      } else {
        _tmpCustomerId = cursor.getInt(_cursorIndexOfCustomerId);
      }
      _entity.setCustomerId(_tmpCustomerId);
    }
    if (_cursorIndexOfAccountId != -1) {
      final Integer _tmpAccountId;
      if (cursor.isNull(_cursorIndexOfAccountId)) {
        _tmpAccountId = null;
      } else {
        _tmpAccountId = cursor.getInt(_cursorIndexOfAccountId);
      }
      _entity.setAccountId(_tmpAccountId);
    }
    if (_cursorIndexOfStoreId != -1) {
      final Integer _tmpStoreId;
      if (cursor.isNull(_cursorIndexOfStoreId)) {
        _tmpStoreId = null;
      } else {
        _tmpStoreId = cursor.getInt(_cursorIndexOfStoreId);
      }
      _entity.setStoreId(_tmpStoreId);
    }
    if (_cursorIndexOfStoreTableId != -1) {
      final Integer _tmpStoreTableId;
      if (cursor.isNull(_cursorIndexOfStoreTableId)) {
        _tmpStoreTableId = null;
      } else {
        _tmpStoreTableId = cursor.getInt(_cursorIndexOfStoreTableId);
      }
      _entity.setStoreTableId(_tmpStoreTableId);
    }
    if (_cursorIndexOfOrderName != -1) {
      final String _tmpOrderName;
      if (cursor.isNull(_cursorIndexOfOrderName)) {
        _tmpOrderName = null;
      } else {
        _tmpOrderName = cursor.getString(_cursorIndexOfOrderName);
      }
      _entity.setOrderName(_tmpOrderName);
    }
    if (_cursorIndexOfCreated != -1) {
      final String _tmpCreated;
      if (cursor.isNull(_cursorIndexOfCreated)) {
        _tmpCreated = null;
      } else {
        _tmpCreated = cursor.getString(_cursorIndexOfCreated);
      }
      _entity.setCreated(_tmpCreated);
    }
    if (_cursorIndexOfTotal != -1) {
      final Integer _tmpTotal;
      if (cursor.isNull(_cursorIndexOfTotal)) {
        _tmpTotal = null;
      } else {
        _tmpTotal = cursor.getInt(_cursorIndexOfTotal);
      }
      _entity.setTotal(_tmpTotal);
    }
    if (_cursorIndexOfTotalDiscount != -1) {
      final Integer _tmpTotalDiscount;
      if (cursor.isNull(_cursorIndexOfTotalDiscount)) {
        _tmpTotalDiscount = null;
      } else {
        _tmpTotalDiscount = cursor.getInt(_cursorIndexOfTotalDiscount);
      }
      _entity.setTotalDiscount(_tmpTotalDiscount);
    }
    if (_cursorIndexOfGrandTotal != -1) {
      final Integer _tmpGrandTotal;
      if (cursor.isNull(_cursorIndexOfGrandTotal)) {
        _tmpGrandTotal = null;
      } else {
        _tmpGrandTotal = cursor.getInt(_cursorIndexOfGrandTotal);
      }
      _entity.setGrandTotal(_tmpGrandTotal);
    }
    if (_cursorIndexOfAdditionalFee != -1) {
      final Integer _tmpAdditionalFee;
      if (cursor.isNull(_cursorIndexOfAdditionalFee)) {
        _tmpAdditionalFee = null;
      } else {
        _tmpAdditionalFee = cursor.getInt(_cursorIndexOfAdditionalFee);
      }
      _entity.setAdditionalFee(_tmpAdditionalFee);
    }
    if (_cursorIndexOfTotalPayment != -1) {
      final Integer _tmpTotalPayment;
      if (cursor.isNull(_cursorIndexOfTotalPayment)) {
        _tmpTotalPayment = null;
      } else {
        _tmpTotalPayment = cursor.getInt(_cursorIndexOfTotalPayment);
      }
      _entity.setTotalPayment(_tmpTotalPayment);
    }
    if (_cursorIndexOfPaymentChange != -1) {
      final Integer _tmpPaymentChange;
      if (cursor.isNull(_cursorIndexOfPaymentChange)) {
        _tmpPaymentChange = null;
      } else {
        _tmpPaymentChange = cursor.getInt(_cursorIndexOfPaymentChange);
      }
      _entity.setPaymentChange(_tmpPaymentChange);
    }
    if (_cursorIndexOfStateId != -1) {
      final Integer _tmpStateId;
      if (cursor.isNull(_cursorIndexOfStateId)) {
        _tmpStateId = null;
      } else {
        _tmpStateId = cursor.getInt(_cursorIndexOfStateId);
      }
      _entity.setStateId(_tmpStateId);
    }
    if (_cursorIndexOfCancelDate != -1) {
      final String _tmpCancelDate;
      if (cursor.isNull(_cursorIndexOfCancelDate)) {
        _tmpCancelDate = null;
      } else {
        _tmpCancelDate = cursor.getString(_cursorIndexOfCancelDate);
      }
      _entity.setCancelDate(_tmpCancelDate);
    }
    if (_cursorIndexOfReason != -1) {
      final String _tmpReason;
      if (cursor.isNull(_cursorIndexOfReason)) {
        _tmpReason = null;
      } else {
        _tmpReason = cursor.getString(_cursorIndexOfReason);
      }
      _entity.setReason(_tmpReason);
    }
    if (_cursorIndexOfFromBayarind != -1) {
      final Integer _tmpFromBayarind;
      if (cursor.isNull(_cursorIndexOfFromBayarind)) {
        _tmpFromBayarind = null;
      } else {
        _tmpFromBayarind = cursor.getInt(_cursorIndexOfFromBayarind);
      }
      _entity.setFromBayarind(_tmpFromBayarind);
    }
    // deliveryStatus is read with getInt and no isNull check when the column exists, matching the
    // other readers. refundStatus below is handled the same way.
    if (_cursorIndexOfDeliveryStatus != -1) {
      _entity.setDeliveryStatus(cursor.getInt(_cursorIndexOfDeliveryStatus));
    }
    if (_cursorIndexOfRefundStatus != -1) {
      _entity.setRefundStatus(cursor.getInt(_cursorIndexOfRefundStatus));
    }
    // Converter-backed columns are read as text first. The temporary is named _tmpTmp here, but
    // the handling is the same as in the other readers.
    if (_cursorIndexOfSubOrder != -1) {
      final String _tmpTmp;
      if (cursor.isNull(_cursorIndexOfSubOrder)) {
        _tmpTmp = null;
      } else {
        _tmpTmp = cursor.getString(_cursorIndexOfSubOrder);
      }
      _entity.setSubOrder(__orderConverter.toSubOrder(_tmpTmp));
    }
    if (_cursorIndexOfQrPoint != -1) {
      final String _tmpTmp_1;
      if (cursor.isNull(_cursorIndexOfQrPoint)) {
        _tmpTmp_1 = null;
      } else {
        _tmpTmp_1 = cursor.getString(_cursorIndexOfQrPoint);
      }
      _entity.setQrPoint(__orderConverter.toQrPoint(_tmpTmp_1));
    }
    if (_cursorIndexOfCustomer != -1) {
      final String _tmpTmp_2;
      if (cursor.isNull(_cursorIndexOfCustomer)) {
        _tmpTmp_2 = null;
      } else {
        _tmpTmp_2 = cursor.getString(_cursorIndexOfCustomer);
      }
      _entity.setCustomer(__orderConverter.toCustomer(_tmpTmp_2));
    }
    if (_cursorIndexOfTotalItem != -1) {
      final Integer _tmpTotalItem;
      if (cursor.isNull(_cursorIndexOfTotalItem)) {
        _tmpTotalItem = null;
      } else {
        _tmpTotalItem = cursor.getInt(_cursorIndexOfTotalItem);
      }
      _entity.setTotalItem(_tmpTotalItem);
    }
    // updatedTime is again the only column read with getLong, so time values keep their full long
    // range.
    if (_cursorIndexOfUpdatedTime != -1) {
      final Long _tmpUpdatedTime;
      if (cursor.isNull(_cursorIndexOfUpdatedTime)) {
        _tmpUpdatedTime = null;
      } else {
        _tmpUpdatedTime = cursor.getLong(_cursorIndexOfUpdatedTime);
      }
      _entity.setUpdatedTime(_tmpUpdatedTime);
    }
    if (_cursorIndexOfPaymentMethod != -1) {
      final String _tmpPaymentMethod;
      if (cursor.isNull(_cursorIndexOfPaymentMethod)) {
        _tmpPaymentMethod = null;
      } else {
        _tmpPaymentMethod = cursor.getString(_cursorIndexOfPaymentMethod);
      }
      _entity.setPaymentMethod(_tmpPaymentMethod);
    }
    // cancelBy and cashier both pass through toAccount, matching the fromAccount calls used when
    // they were written.
    if (_cursorIndexOfCancelBy != -1) {
      final String _tmpTmp_3;
      if (cursor.isNull(_cursorIndexOfCancelBy)) {
        _tmpTmp_3 = null;
      } else {
        _tmpTmp_3 = cursor.getString(_cursorIndexOfCancelBy);
      }
      _entity.setCancelBy(__orderConverter.toAccount(_tmpTmp_3));
    }
    if (_cursorIndexOfTaxValue != -1) {
      _entity.setTaxValue(cursor.getInt(_cursorIndexOfTaxValue));
    }
    if (_cursorIndexOfTaxName != -1) {
      final String _tmpTaxName;
      if (cursor.isNull(_cursorIndexOfTaxName)) {
        _tmpTaxName = null;
      } else {
        _tmpTaxName = cursor.getString(_cursorIndexOfTaxName);
      }
      _entity.setTaxName(_tmpTaxName);
    }
    if (_cursorIndexOfTaxPercent != -1) {
      _entity.setTaxPercent(cursor.getInt(_cursorIndexOfTaxPercent));
    }
    if (_cursorIndexOfShipping != -1) {
      final String _tmpTmp_4;
      if (cursor.isNull(_cursorIndexOfShipping)) {
        _tmpTmp_4 = null;
      } else {
        _tmpTmp_4 = cursor.getString(_cursorIndexOfShipping);
      }
      _entity.setShipping(__orderConverter.toShipping(_tmpTmp_4));
    }
    if (_cursorIndexOfInvoice != -1) {
      final String _tmpTmp_5;
      if (cursor.isNull(_cursorIndexOfInvoice)) {
        _tmpTmp_5 = null;
      } else {
        _tmpTmp_5 = cursor.getString(_cursorIndexOfInvoice);
      }
      _entity.setInvoice(__orderConverter.toInvoice(_tmpTmp_5));
    }
    if (_cursorIndexOfCashier != -1) {
      final String _tmpTmp_6;
      if (cursor.isNull(_cursorIndexOfCashier)) {
        _tmpTmp_6 = null;
      } else {
        _tmpTmp_6 = cursor.getString(_cursorIndexOfCashier);
      }
      _entity.setCashier(__orderConverter.toAccount(_tmpTmp_6));
    }
    if (_cursorIndexOfTax != -1) {
      final String _tmpTmp_7;
      if (cursor.isNull(_cursorIndexOfTax)) {
        _tmpTmp_7 = null;
      } else {
        _tmpTmp_7 = cursor.getString(_cursorIndexOfTax);
      }
      _entity.setTax(__orderConverter.toTaxDetail(_tmpTmp_7));
    }
    if (_cursorIndexOfPayment != -1) {
      final String _tmpTmp_8;
      if (cursor.isNull(_cursorIndexOfPayment)) {
        _tmpTmp_8 = null;
      } else {
        _tmpTmp_8 = cursor.getString(_cursorIndexOfPayment);
      }
      _entity.setPayment(__orderConverter.toPayment(_tmpTmp_8));
    }
    if (_cursorIndexOfCategoryId != -1) {
      final String _tmpCategoryId;
      if (cursor.isNull(_cursorIndexOfCategoryId)) {
        _tmpCategoryId = null;
      } else {
        _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
      }
      _entity.setCategoryId(_tmpCategoryId);
    }
    if (_cursorIndexOfInvoiceId != -1) {
      final String _tmpInvoiceId;
      if (cursor.isNull(_cursorIndexOfInvoiceId)) {
        _tmpInvoiceId = null;
      } else {
        _tmpInvoiceId = cursor.getString(_cursorIndexOfInvoiceId);
      }
      _entity.setInvoiceId(_tmpInvoiceId);
    }
    if (_cursorIndexOfJalin != -1) {
      final String _tmpTmp_9;
      if (cursor.isNull(_cursorIndexOfJalin)) {
        _tmpTmp_9 = null;
      } else {
        _tmpTmp_9 = cursor.getString(_cursorIndexOfJalin);
      }
      _entity.setJalin(__orderConverter.toJalin(_tmpTmp_9));
    }
    if (_cursorIndexOfRefunds != -1) {
      final String _tmpTmp_10;
      if (cursor.isNull(_cursorIndexOfRefunds)) {
        _tmpTmp_10 = null;
      } else {
        _tmpTmp_10 = cursor.getString(_cursorIndexOfRefunds);
      }
      _entity.setRefunds(__orderConverter.toRefunds(_tmpTmp_10));
    }
    // viewType is set only when the query selected it. A narrower query leaves viewType at the new
    // Order's starting value.
    if (_cursorIndexOfViewType != -1) {
      _entity.setViewType(cursor.getInt(_cursorIndexOfViewType));
    }
    if (_cursorIndexOfItemListText != -1) {
      final String _tmpItemListText;
      if (cursor.isNull(_cursorIndexOfItemListText)) {
        _tmpItemListText = null;
      } else {
        _tmpItemListText = cursor.getString(_cursorIndexOfItemListText);
      }
      _entity.setItemListText(_tmpItemListText);
    }
    if (_cursorIndexOfStoreTableName != -1) {
      final String _tmpStoreTableName;
      if (cursor.isNull(_cursorIndexOfStoreTableName)) {
        _tmpStoreTableName = null;
      } else {
        _tmpStoreTableName = cursor.getString(_cursorIndexOfStoreTableName);
      }
      _entity.setStoreTableName(_tmpStoreTableName);
    }
    if (_cursorIndexOfStateName != -1) {
      final String _tmpStateName;
      if (cursor.isNull(_cursorIndexOfStateName)) {
        _tmpStateName = null;
      } else {
        _tmpStateName = cursor.getString(_cursorIndexOfStateName);
      }
      _entity.setStateName(_tmpStateName);
    }
    if (_cursorIndexOfStateColor != -1) {
      final String _tmpStateColor;
      if (cursor.isNull(_cursorIndexOfStateColor)) {
        _tmpStateColor = null;
      } else {
        _tmpStateColor = cursor.getString(_cursorIndexOfStateColor);
      }
      _entity.setStateColor(_tmpStateColor);
    }
    // The returned Order has every selected column applied, and no other state is touched. The
    // caller adds it to the result list and moves on to the next row.
    return _entity;
  }
}
