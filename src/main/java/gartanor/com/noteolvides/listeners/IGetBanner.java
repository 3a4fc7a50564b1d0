/*
 * Callback contract whose single method, result, receives one Banner object.
 */
package gartanor.com.noteolvides.listeners;

import gartanor.com.noteolvides.classes.Banner;

public interface IGetBanner {
    void result(Banner banner);
}
