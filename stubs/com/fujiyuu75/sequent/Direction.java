// Stand-in for com.fujiyuu75:sequent Direction: the order in which the children are animated.
package com.fujiyuu75.sequent;

public enum Direction { FORWARD, BACKWARD }
