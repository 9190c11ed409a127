/*
 * Recreates GameModel objects from parcels with GameModel.parcelWriter, and no derived fields need
 * rebuilding.
 */
package tv.twitch.android.Models;

/** Parcel creator of GameModel. */
class GameModelCreator extends ModelCreator {
    GameModelCreator() {
        super(GameModel.parcelWriter);
    }

    @Override
    public Object[] newArray(int size) {
        return new GameModel[size];
    }
}
