/*
 * Stand-in for the IDE host's wiring library (com._1c.g5.wiring); see README.
 */
package com._1c.g5.wiring;

/**
 * A service with a lifecycle: the owner activates it before use and deactivates it when done.
 */
public interface IManagedService
{
    void activate();

    void deactivate();
}
