package velrolia.tech.pasarind.fragment

import android.content.Context
import android.widget.Toast

// A short toast (DashboardMenuFragment's download messages).
fun displayToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
