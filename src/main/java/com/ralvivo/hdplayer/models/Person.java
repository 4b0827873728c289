package com.ralvivo.hdplayer.models;

/**
 * A person credited on a stream, an element of StreamInfo's lists.
 */
public class Person {
    public String name;
}
