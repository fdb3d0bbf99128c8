package velrolia.tech.pasarind.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

// The fragments of this package call getActivity() under the name lifecycleActivity / getLifecycleActivity().
val Fragment.lifecycleActivity: FragmentActivity? get() = activity

@JvmName("lifecycleActivityOf")
fun Fragment.getLifecycleActivity(): FragmentActivity? = activity
