/*
 * Stand-in for the vivo push SDK's action listener: the state a push action ended in, 0 for success.
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
