/*
 * Declares OngkirRepository as an empty class with no constructor parameters or members.
 */
package velrolia.tech.pasarind.repository

class OngkirRepository
