package com.meiqia.core.model;

/**
 * One chat message, as the message callbacks hand it over.
 */
public class Message {
}
