/*
 * Stand-in for e.z.c, the Application base class App extends (not shipped with the code): a plain
 * android.app.Application.
 */
package e.z

open class c : android.app.Application()
