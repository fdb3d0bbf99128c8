/*
 * Room entity, also Parcelable, for one menu row holding a name, a drawable resource id, a
 * selection flag and an optional fragment id. The table and column names come from the companion
 * constants. The id is declared in the class body, so equals, hashCode, toString and copy ignore
 * it, and a null id lets Room generate the key on insert.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = NavigationMenuModel.TABLE)
data class NavigationMenuModel(
    @ColumnInfo(name = MENU_NAME)
    val menuName: String,
    @ColumnInfo(name = ICON_DRAWABLE)
    val iconDrawable: Int,
    @ColumnInfo(name = IS_SELECTED)
    var isSelected: Boolean = false,
    @ColumnInfo(name = FRAGMENT_ID)
    var fragmentId: Int? = null
): Parcelable{

    // Not part of the parcelled state
    @IgnoredOnParcel
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id : Int? = null

    /**
     * The entity annotations read these names, so changing a value here changes the schema Room
     * expects.
     */
    companion object{
        const val TABLE = "navigation_menu"
        const val ID = "id"
        const val MENU_NAME = "menuName"
        const val ICON_DRAWABLE = "iconDrawable"
        const val IS_SELECTED = "isSelected"
        const val FRAGMENT_ID = "fragmentId"
    }
}
