/*
 * Fixed business group kinds, each pairing a numeric id with a label.
 */
package velrolia.tech.pasarind.database.model

enum class BusinessGroupType(
    val id:Int,
    val groupName:String
)
{

    FNB(1,"F&B"),

    NONFNB(2,"NON F&B")
}
