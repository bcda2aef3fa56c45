package tau.tac.adx.devices;

/**
 * Stand-in for the game's own class: the device a user visits a publisher from.
 */
public enum Device {
    pc, mobile
}
