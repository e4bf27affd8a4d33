package com.melnodex.video.observer;

/**
 * Observer是观察者、接收者<br/>
 */
public interface Observer {

}
