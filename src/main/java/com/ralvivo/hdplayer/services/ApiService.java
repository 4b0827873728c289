/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.ralvivo.hdplayer.services;

public interface ApiService {
}
