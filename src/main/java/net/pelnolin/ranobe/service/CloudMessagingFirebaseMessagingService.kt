/*
 * Registers a Firebase Cloud Messaging service that keeps the library's default message handling.
 */
package net.pelnolin.ranobe.service

import com.google.firebase.messaging.FirebaseMessagingService

class CloudMessagingFirebaseMessagingService: FirebaseMessagingService()
