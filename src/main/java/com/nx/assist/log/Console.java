/*
 * Exposes one shared ConsoleWindow through a singleton, always addressing it as window 1. init
 * must run first, because every method uses the window it creates. Most calls are handed to
 * AppUtil.post as Runnables that capture their arguments as final locals. setTitle and clearLog
 * instead act on the window directly on the calling thread.
 */
package com.nx.assist.log;

import app.monitor.AppUtil;

import android.content.Context;

import com.nx.assist.log.standout.ConsoleWindow;

public class Console {
    /**
     * Eagerly created single instance that getInstance returns.
     */
    private static final Console mConsole = new Console();
    private ConsoleWindow mConsoleWindow = null;

    static public Console getInstance(){
        return mConsole;
    }

    public void init(Context context){
        mConsoleWindow = new ConsoleWindow(context);
    }

    public void show(final float fAlpha){
        AppUtil.post(new Runnable() {
            @Override
            public void run() {
                mConsoleWindow.show(1, fAlpha);
                // Unlocking right after showing means a window locked earlier starts out unlocked
                // again.
                mConsoleWindow.unlock(1);
                mConsoleWindow.play(1);
            }
        });
    }

    public void hide(){
        AppUtil.post(new Runnable() {
            @Override
            public void run() {
                mConsoleWindow.hide(1);
            }
        });
    }

    public void setPos(final int x, final int y, final int width, final int height){
        AppUtil.post(new Runnable() {
            @Override
            public void run() {
                mConsoleWindow.setPos(1, x, y, width, height);
            }
        });
    }

    public void showTitle(final boolean bShow){
        AppUtil.post(new Runnable() {
            @Override
            public void run() {
                mConsoleWindow.showTitle(1, bShow);
            }
        });
    }

    public void lock(final boolean bLock){
        AppUtil.post(new Runnable() {
            @Override
            public void run() {
                if(bLock){
                    mConsoleWindow.lock(1);
                }else{
                    mConsoleWindow.unlock(1);
                }
            }
        });
    }

    public void setTitle(String szTitle){
        // Not posted like most methods, so it acts at once on the calling thread.
        mConsoleWindow.setTitle(1, szTitle);
    }

    public void clearLog(){
        mConsoleWindow.clearLog(1);
    }

    public void println(final int priority, final String szText){
        AppUtil.post(new Runnable() {
            @Override
            public void run() {
                // Priority and text go unchanged to window 1's log.
                mConsoleWindow.println(1, priority, szText);
            }
        });
    }
}
