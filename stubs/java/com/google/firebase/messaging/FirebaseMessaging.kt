// Stand-in for Firebase Cloud Messaging: a plain stand-in that lets the app's code run. Subscribing
// reaches no server; it only records the topic.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val topics = LinkedHashSet<String>()

    /**
     * Returns nothing, where Firebase returns a Task.
     */
    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
