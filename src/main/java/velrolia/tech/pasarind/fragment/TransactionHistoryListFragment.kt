/*
 * Declares a file-private bundle key naming a bill-type argument.
 */
package velrolia.tech.pasarind.fragment

private const val ARG_BILL_TYPE = "ARG_BILL_TYPE"
