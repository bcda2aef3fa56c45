package edu.umich.eecs.tac.props;

import se.sics.isl.transport.Transportable;

/**
 * Stand-in for the game's own class: the bank balance of an agent, in dollars.
 */
public class BankStatus implements Transportable {

    private final double accountBalance;

    public BankStatus(double accountBalance) {
        this.accountBalance = accountBalance;
    }

    @Override
    public String toString() {
        return "BankStatus[accountBalance=" + accountBalance + "]";
    }
}
