/*
 * Declares Pairings as an empty interface with no members.
 */
package com.github.kr328.clash.companion.agent

interface Pairings
