package com.meiqia.core.model;

/**
 * The customer-service agent a conversation is with, as ChatCallback hands it over.
 */
public class Agent {
}
