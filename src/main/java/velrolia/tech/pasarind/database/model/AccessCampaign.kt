/*
 * A Room entity keyed by campaign_id that records a used count and a home flag for each campaign;
 * these default to 0 and false.
 */
package velrolia.tech.pasarind.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.jetbrains.annotations.NotNull

@Entity
data class AccessCampaign (
        @NotNull
        @PrimaryKey
        @ColumnInfo(name = "campaign_id")
        var campaignId: Long? = null,
        @ColumnInfo(name = "used")
        var used: Int = 0,
        @ColumnInfo(name = "home")
        var home:Boolean = false
)
