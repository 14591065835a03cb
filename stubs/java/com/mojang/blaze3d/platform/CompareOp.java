// Stand-in for the game's com.mojang.blaze3d.platform.CompareOp, written from what this mod calls.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    GREATER_THAN_OR_EQUAL
}
