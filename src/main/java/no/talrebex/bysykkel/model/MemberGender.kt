/*
 * Converts member gender between the remote Gender type and this enum. UNKNOWN stands for null or
 * for any remote value not listed here, and toRemote maps both UNKNOWN and null back to null, so
 * UNKNOWN round-trips to itself through null.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.Gender

enum class MemberGender {
    MALE,
    FEMALE,
    OTHER,
    UNKNOWN;

    companion object {
        fun fromRemote(gender: Gender?): MemberGender {
            return when (gender) {
                Gender.MALE -> MALE
                Gender.FEMALE -> FEMALE
                Gender.OTHER -> OTHER
                else -> UNKNOWN
            }
        }

        fun toRemote(gender: MemberGender?): Gender? {
            return when (gender) {
                MALE -> Gender.MALE
                FEMALE -> Gender.FEMALE
                OTHER -> Gender.OTHER
                else -> null
            }
        }
    }
}
