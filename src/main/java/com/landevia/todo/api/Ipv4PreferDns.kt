/*
 * Resolves host names for OkHttp, returning only the IPv4 addresses when any exist and otherwise
 * every address the system resolver gave.
 */
package com.landevia.todo.api

import okhttp3.Dns

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

object Ipv4PreferDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = try {
            InetAddress.getAllByName(hostname).toList()
        } catch (e: NullPointerException) {
            // A NullPointerException from the system resolver becomes an UnknownHostException, the
            // failure type OkHttp's Dns contract expects, with the original kept as its cause.
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                initCause(e)
            }
        }
        // Prefer IPv4 addresses; fall back to all resolved addresses if there are none
        val ipv4First = addresses.filterIsInstance<Inet4Address>()
        // For a host with two IPv4 addresses and one IPv6 address, only the two IPv4 ones are
        // returned, in resolver order.
        return if (ipv4First.isNotEmpty()) ipv4First else addresses
    }
}
