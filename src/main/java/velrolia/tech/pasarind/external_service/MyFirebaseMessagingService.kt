package velrolia.tech.pasarind.external_service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import velrolia.tech.pasarind.MainActivity
import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.NotificationFcm
import velrolia.tech.pasarind.repository.AuthRepository
import velrolia.tech.pasarind.util.UserFunction

import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The token is stored locally even when no one is logged in, and sent to the server only while
     * a session is active.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        val authRepo = AuthRepository(MyApplication.getInstance())

        UserFunction.getInstance().fcmToken = token
        if (UserFunction.getInstance().isLogin()) {
            // The request goes out once its LiveData is observed, which has to happen on the main
            // thread.
            Handler(Looper.getMainLooper()).post { authRepo.updateFcmToken(token).observeForever { } }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Only data payloads are handled here; a message with an empty data map changes no badge
        // and posts no broadcast or notification.
        if (remoteMessage.data.isNotEmpty()) {
            Timber.e("MESSAGE FCM : ${Gson().toJson(remoteMessage.data)}")
            val valData = remoteMessage.data
            val fcmId = valData["id"] //id notif
            val fcmTitle = valData["title"] //title message notif
            val fcmContent = valData["content"] //isi message
            val msgType = valData["messageType"] //invoice atau order
            val contentType = valData["contentType"] //typeContent
            val msgTimeStamp = valData["timestamp"]

            //update notif badge
            val notifUnread = UserFunction.getInstance().notReadMessage
            // The unread badge grows by one for every data message, before id or type is checked,
            // so a repeated message counts twice.
            UserFunction.getInstance().notReadMessage = notifUnread + 1

            // This generic broadcast goes out for every data message, whatever its messageType.
            sendBroadcast(Intent("RECEIVER_NOTIFICATION"))

            //jika aplikasi aktif/minimize/background
            if (msgType == "invoice") {
                if (!valData["id"].isNullOrEmpty()) {
                    val invoiceIntent = Intent("RECEIVER_INVOICE")
                    val invoiceBundle = Bundle()
                    // A non-numeric id throws NumberFormatException here and ends the handling of
                    // this message.
                    invoiceBundle.putInt("invoiceId", valData["id"]!!.toInt())
                    invoiceBundle.putString("invoiceTitle", valData["title"] ?: "")
                    invoiceBundle.putString("invoiceContent", valData["content"] ?: "")
                    invoiceBundle.putString("invoiceMessageType", valData["messageType"] ?: "")
                    invoiceIntent.putExtras(invoiceBundle)
                    sendBroadcast(invoiceIntent)
                }
            } else if (msgType == "order") {
                if (!valData["id"].isNullOrEmpty()) {
                    val orderIntent = Intent("RECEIVER_ORDER")
                    val orderBundle = Bundle()
                    // Order broadcasts use plain keys ("id", "title") while invoice broadcasts use
                    // prefixed ones, so each receiver must read its own key set.
                    orderBundle.putInt("id", valData["id"]!!.toInt())
                    orderBundle.putString("title", valData["title"] ?: "")
                    orderBundle.putString("content", valData["content"] ?: "")
                    orderBundle.putString("messageType", valData["messageType"] ?: "")
                    orderIntent.putExtras(orderBundle)
                    sendBroadcast(orderIntent)
                }
            }

            //buat notif
            if (fcmId != null) {
                // A notification is posted for any messageType, including types that get no
                // broadcast above; it only needs a non-null id.
                sendNotification(
                    NotificationFcm(
                        fcmId.toInt(),
                        fcmTitle,
                        fcmContent,
                        fcmContent,
                        contentType,
                        msgType,
                        msgTimeStamp,
                        false
                    )
                )
            }


        }
    }

    private fun sendNotification(item: NotificationFcm) {
        val bundle = Bundle()
        bundle.putParcelable("FCM_EXTRAS", item)
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are cleared and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)

        // Every notification uses the same request code, so they all resolve to one matching
        // PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
        val requestCode = 2444
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                requestCode,
                intent,
                PendingIntent.FLAG_ONE_SHOT
            )
        val defaultSoundUri =
            Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.morning_alarm)
        // On Android O and later, the notification is shown only if a channel with id "503" is
        // registered.
        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                "503"
            )
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(item.title)
                .setContentText(item.content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(item.content))
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setLights(Color.GREEN, 1, 1)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)

        // Channels carry the sound from Android O on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setSound(defaultSoundUri)
        }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The message id is used as the notification id, so a later message with the same id
        // replaces the earlier one.
        notificationManager.notify(item.id, notificationBuilder.build())
    }

}
