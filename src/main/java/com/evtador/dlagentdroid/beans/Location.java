package com.evtador.dlagentdroid.beans;

/**
 * A location of the agent's home screen; HomeFragment keeps a list of them.
 */
public class Location {
}
