package com.TalsaVel.LDC.base;

/**
 * Status-bar tint helper. Only the type of BaseActivity.tintManager, which stays null and is never
 * read (paddingHead does nothing), so the class has no members.
 */
public class SystemBarTintManager {
}
