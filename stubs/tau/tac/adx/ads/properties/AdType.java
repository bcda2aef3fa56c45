package tau.tac.adx.ads.properties;

/**
 * Stand-in for the game's own class: the type of an ad.
 */
public enum AdType {
    text, video
}
