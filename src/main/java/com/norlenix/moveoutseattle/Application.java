/*
 * Application subclass whose onCreate only runs the superclass setup.
 */
package com.norlenix.moveoutseattle;

public final class Application extends android.app.Application
{
	@Override
    public void onCreate()
    {
    	super.onCreate();
    }
}
