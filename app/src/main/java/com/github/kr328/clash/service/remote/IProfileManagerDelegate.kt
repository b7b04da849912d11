/*
 * Serves the receiving end of a binder interface for profile management: the transaction code
 * picks one of 64 operations, its arguments are read from the data parcel in a fixed order, the
 * call goes to the wrapped IProfileManager through Kotlin interface delegation, and the result is
 * written to the reply parcel. Every handled code first needs a reply parcel and a matching
 * interface token, then runs its call inside data.suspendTransaction, whose block has the reply as
 * receiver. The wire rules are the same throughout. UUIDs travel as Serializable, booleans as
 * ints, and lists as a count followed by the elements. Nullable strings and binders travel as an
 * int flag followed by the value. The sending side must write each argument in exactly the order
 * it is read here, or values shift into the wrong parameters.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/**
 * Acts both as a Binder that receives transactions and as an IProfileManager. Every interface
 * member not overridden here is forwarded to manager, so calls such as create, commit or queryAll
 * inside onTransact run on manager.
 */
class IProfileManagerDelegate(
    manager: IProfileManager
) : Binder(), IProfileManager by manager {
    /**
     * enforceInterface in every branch compares the caller's token with this string, and the base
     * Binder also reports it when asked for the interface descriptor. A caller writing any other
     * token is rejected before arguments are read.
     */
    override fun getInterfaceDescriptor(): String {
        return "com.github.kr328.clash.service.remote.IProfileManager"
    }

    /**
     * Dispatches by comparing code against 1 to 64 in sequence. Each handled branch falls through
     * to return true, and every other code goes to the base Binder. Trace for code 4: reply is
     * present, the token matches, one UUID is read, release runs on manager, and the reply
     * receives only the no-exception header.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Code 1 reads a type ordinal and two strings, creates a profile, and sends back its UUID.
        if (code == 1) {
            // The null-reply check comes before any read, so a transaction without a reply parcel
            // leaves data unread and this method returns false.
            if (reply == null)
                return false

            // Throws SecurityException when the caller's interface token differs, so no argument
            // is decoded for a mismatched caller.
            data.enforceInterface(interfaceDescriptor)

            // The profile type arrives as its enum ordinal: 0 selects the first constant of
            // Profile.Type. An ordinal below 0 or at least values().size throws
            // ArrayIndexOutOfBoundsException before create is called.
            val p0 = Profile.Type.values()[data.readInt()]
            // The two strings are read positionally after the ordinal. A sender that swaps them
            // swaps the arguments passed to create, and nothing here detects that.
            val p1 = data.readString()
            val p2 = data.readString()

            // Every argument is decoded from data before the block starts. Inside the block the
            // receiver is reply, so writeNoException and writeSerializable both write to the reply
            // parcel.
            data.suspendTransaction(reply) {
                create(p0, p1, p2).let {
                    // The no-exception header always comes before the result, so the caller can
                    // check for a remote exception and then read the value in the same order.
                    writeNoException()
                    // The new profile id goes back as a Serializable, the same form in which UUID
                    // arguments are read in the other branches.
                    writeSerializable(it)
                }
            }
        } else if (code == 2) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            // The cast throws ClassCastException when the serialized object is not a UUID. A null
            // from readSerializable also fails, because the cast target is non-null.
            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                clone(p0).let {
                    writeNoException()
                    writeSerializable(it)
                }
            }
        } else if (code == 3) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            // Decodes a nullable observer from a flag. 0 yields null and reads nothing more, and
            // any other value means a strong binder follows.
            val p1 = when (data.readInt()) {
                0 -> null
                else -> data.readStrongBinder().let {
                    // A binder that already implements IFetchObserver is used as is. Any other
                    // binder is wrapped in IFetchObserverProxy, so commit receives an
                    // IFetchObserver either way.
                    if (it is IFetchObserver) {
                        it
                    } else {
                        IFetchObserverProxy(it)
                    }
                }
            }

            data.suspendTransaction(reply) {
                // commit returns nothing, so after it finishes the reply holds only the
                // no-exception header.
                commit(p0, p1)
                writeNoException()
            }
        } else if (code == 4) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                release(p0)
                writeNoException()
            }
        } else if (code == 5) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                delete(p0)
                writeNoException()
            }
        } else if (code == 6) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            val p2 = data.readString()
            // The long comes between the second string and the flag of the optional argument. Its
            // value is passed to patch unchanged, with no range check here.
            val p3 = data.readLong()
            // The optional fifth argument uses flag 0 for null with no string following. Flag 1
            // followed by a string, for example, passes that string.
            val p4 = when (data.readInt()) {
                0 -> null
                else -> data.readString()
            }

            data.suspendTransaction(reply) {
                patch(p0, p1, p2, p3, p4)
                writeNoException()
            }
        } else if (code == 7) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // renameImported returns a nullable string. The reply encodes it like a nullable
                // argument: a lone 0 for null, or 1 followed by the string.
                renameImported(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 8) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            // The interval arrives as a raw long and is forwarded unchanged. Any check on zero or
            // negative values is left to manager.
            val p1 = data.readLong()

            data.suspendTransaction(reply) {
                applySubscriptionUpdateInterval(p0, p1)
                writeNoException()
            }
        } else if (code == 9) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            // Decodes the observer exactly as code 3 does, so one writer on the sending side can
            // serve both commit and update.
            val p1 = when (data.readInt()) {
                0 -> null
                else -> data.readStrongBinder().let {
                    if (it is IFetchObserver) {
                        it
                    } else {
                        IFetchObserverProxy(it)
                    }
                }
            }

            data.suspendTransaction(reply) {
                update(p0, p1)
                writeNoException()
            }
        } else if (code == 10) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                // queryByUUID may find nothing, and that case is sent as a lone 0 with no profile
                // data after it.
                queryByUUID(p0).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            // A found profile follows its 1 flag and is written through its own
                            // Parcelable writeToParcel with no flags. The caller must read it back
                            // with Profile's CREATOR.
                            it.writeToParcel(this, 0)
                        }
                    }
                }
            }
        } else if (code == 11) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                // The boolean result is sent as 1 for true and 0 for false.
                hasPendingConfigEdits(p0).let {
                    writeNoException()
                    writeInt(if (it) 1 else 0)
                }
            }
        } else if (code == 12) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            // Code 12 reads no argument beyond the interface token.
            data.suspendTransaction(reply) {
                queryAll().let {
                    writeNoException()
                    // The list is sent as its size followed by each profile. An empty list writes
                    // only 0, and three profiles write 3 followed by three profile records.
                    writeInt(it.size)
                    it.forEach { profile -> profile.writeToParcel(this, 0) }
                }
            }
        } else if (code == 13) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            // Reads a count and then that many strings, so a count of 2 consumes the next two
            // strings. A negative count makes the ArrayList constructor throw
            // IllegalArgumentException.
            val p0 = data.readInt()
                .let { ArrayList<String>(it).apply { repeat(it) { add(data.readString() ) } } }

            data.suspendTransaction(reply) {
                // reorder gets the strings in exactly the order they arrived, so the sender's
                // order is the order applied.
                reorder(p0)
                writeNoException()
            }
        } else if (code == 14) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            data.suspendTransaction(reply) {
                // The active profile is optional. The reply uses the same 0 or 1-plus-profile
                // layout as code 10.
                queryActive().let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            it.writeToParcel(this, 0)
                        }
                    }
                }
            }
        } else if (code == 15) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            // The profile argument has no presence flag and is built directly by Profile.CREATOR,
            // so the sender must always write a full profile here.
            val p0 = Profile.CREATOR.createFromParcel(data)

            data.suspendTransaction(reply) {
                setActive(p0)
                writeNoException()
            }
        } else if (code == 16) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            val p2 = data.readString()

            data.suspendTransaction(reply) {
                // mergeRuleProviderYaml takes a UUID and two strings and gives back a nullable
                // string in the flagged layout.
                mergeRuleProviderYaml(p0, p1, p2).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 17) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            val p2 = data.readString()

            data.suspendTransaction(reply) {
                // Preview calls write their string result directly, with no flag in front. The
                // reader must use a plain readString, not the flagged layout used by the matching
                // apply call.
                previewMergeRuleProviderYaml(p0, p1, p2).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 18) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                // Codes 18 to 22 share one shape: they take a UUID and reply with a single
                // unflagged string.
                readConfigYaml(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 19) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readRuleState(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 20) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readRuleEditorBundle(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 21) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readProxyGroupsPreview(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 22) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readProxyTransports(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 23) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            // The boolean argument is any int, and every nonzero value counts as true. A sender
            // writing 2 still passes true.
            val p2 = data.readInt() != 0

            data.suspendTransaction(reply) {
                // The result of writeConfigScript goes into the flagged nullable-string layout,
                // unlike the unflagged string of readConfigScript in code 27.
                writeConfigScript(p0, p1, p2).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 24) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // checkConfigScript takes the script text and replies in the flagged
                // nullable-string layout.
                checkConfigScript(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 25) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // applyRuleState has the same argument layout as previewRuleStateYaml in code 26.
                // Only the result differs: here it is flagged and nullable, there it is a plain
                // string.
                applyRuleState(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 26) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                previewRuleStateYaml(p0, p1).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 27) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readConfigScript(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 28) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // removeProxyGroup and its preview in code 29 read the same UUID and group string,
                // so a sender can build both requests the same way.
                removeProxyGroup(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 29) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                previewRemoveProxyGroup(p0, p1).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 30) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            // The relay group takes a name string and then a count-prefixed list of strings. A
            // count of 0 passes an empty list and reads no more strings.
            val p2 = data.readInt()
                .let { ArrayList<String>(it).apply { repeat(it) { add(data.readString() ) } } }

            data.suspendTransaction(reply) {
                appendRelayProxyGroup(p0, p1, p2).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 31) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            val p2 = data.readInt()
                .let { ArrayList<String>(it).apply { repeat(it) { add(data.readString() ) } } }

            data.suspendTransaction(reply) {
                // Uses the same three-argument layout as code 30 but replies with a plain
                // unflagged string.
                previewAppendRelayProxyGroup(p0, p1, p2).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 32) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // readProxyEntryYaml takes a UUID and one string selector and returns unflagged
                // text.
                readProxyEntryYaml(p0, p1).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 33) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // The labels JSON arrives as a single string. The result uses the flagged nullable
                // layout.
                writeProxyProviderLabelsJson(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 34) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            // The third argument is optional. Flag 0 passes null to setProxyDialerProxy, and any
            // other flag means a string follows.
            val p2 = when (data.readInt()) {
                0 -> null
                else -> data.readString()
            }

            data.suspendTransaction(reply) {
                setProxyDialerProxy(p0, p1, p2).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 35) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            // Decoded the same way as code 34, so both requests share one wire layout up to the
            // reply.
            val p2 = when (data.readInt()) {
                0 -> null
                else -> data.readString()
            }

            data.suspendTransaction(reply) {
                previewSetProxyDialerProxy(p0, p1, p2).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 36) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                // Codes 36 and 38 take only a UUID and return plain strings. Code 37 has the same
                // input but a flagged result.
                listProxyDialerChains(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 37) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                clearAllProxyDialerChains(p0).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 38) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                previewClearAllProxyDialerChains(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 39) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readProxyProvidersYaml(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 40) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // Replace calls for proxy and rule providers take the whole YAML string and reply
                // with a flagged nullable string. Their previews in codes 52 and 54 return plain
                // strings.
                replaceProxyProvidersYaml(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 41) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readRuleProvidersYaml(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 42) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                replaceRuleProvidersYaml(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 43) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            // Unlike most codes, no profile UUID comes before the argument. The data carries only
            // the token and one string.
            val p0 = data.readString()

            data.suspendTransaction(reply) {
                applyYamlPreview(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 44) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                // Codes 44 to 47 carry DNS hosts settings: a JSON query, a preview taking a
                // string, and a boolean getter and setter.
                queryDnsHostsConfigJson(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 45) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                previewSetDnsHosts(p0, p1).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 46) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                isDnsHostsManaged(p0).let {
                    writeNoException()
                    // The managed flag goes back as 1 or 0, while code 47 accepts any nonzero int
                    // as true.
                    writeInt(if (it) 1 else 0)
                }
            }
        } else if (code == 47) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readInt() != 0

            data.suspendTransaction(reply) {
                // setDnsHostsManaged returns nothing, so the reply holds only the no-exception
                // header.
                setDnsHostsManaged(p0, p1)
                writeNoException()
            }
        } else if (code == 48) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                // Codes 48 to 51 mirror the DNS hosts codes for tunnels, with the same argument
                // and reply layouts.
                queryTunnelsConfigJson(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 49) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                previewSetTunnels(p0, p1).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 50) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                isTunnelsManaged(p0).let {
                    writeNoException()
                    writeInt(if (it) 1 else 0)
                }
            }
        } else if (code == 51) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readInt() != 0

            data.suspendTransaction(reply) {
                setTunnelsManaged(p0, p1)
                writeNoException()
            }
        } else if (code == 52) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                previewReplaceProxyProvidersYaml(p0, p1).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 53) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readProxyProviderLabelsJson(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 54) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                previewReplaceRuleProvidersYaml(p0, p1).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 55) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()
            val p2 = data.readString()

            data.suspendTransaction(reply) {
                // Takes a UUID and two strings and returns nothing. Code 56 then replies with the
                // stored selections as one string.
                rememberProxySelection(p0, p1, p2)
                writeNoException()
            }
        } else if (code == 56) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                queryProxySelections(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 57) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readBrandJsonFor(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 58) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readImportedConfigYaml(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 59) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            // brandLogoPathFor takes a boolean sent as an int and may return no path, which is
            // encoded as a lone 0.
            val p1 = data.readInt() != 0

            data.suspendTransaction(reply) {
                brandLogoPathFor(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 60) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            // createDesyncOnly takes two strings and no UUID. Like code 1, it replies with the new
            // id as a Serializable.
            val p0 = data.readString()
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                createDesyncOnly(p0, p1).let {
                    writeNoException()
                    writeSerializable(it)
                }
            }
        } else if (code == 61) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            // checkDesyncSettings takes only a settings string, so it can be called before any
            // profile exists.
            val p0 = data.readString()

            data.suspendTransaction(reply) {
                checkDesyncSettings(p0).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 62) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                // updateDesyncSettings, like writeDesyncOverlay in code 64, returns a flagged
                // nullable string. Code 63 returns the stored overlay as a plain string.
                updateDesyncSettings(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else if (code == 63) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID

            data.suspendTransaction(reply) {
                readDesyncOverlay(p0).let {
                    writeNoException()
                    writeString(it)
                }
            }
        } else if (code == 64) {
            if (reply == null)
                return false

            data.enforceInterface(interfaceDescriptor)

            val p0 = data.readSerializable() as UUID
            val p1 = data.readString()

            data.suspendTransaction(reply) {
                writeDesyncOverlay(p0, p1).let {
                    writeNoException()
                    when (it) {
                        null -> writeInt(0)
                        else -> {
                            writeInt(1)
                            writeString(it)
                        }
                    }
                }
            }
        } else {
            // Codes outside 1 to 64 are passed to the base Binder, which handles standard
            // framework codes such as the descriptor query. For any other code it returns false,
            // and that value is passed through unchanged.
            return super.onTransact(code, data, reply, flags)
        }

        // Every handled code ends here after its call has returned, telling the binder framework
        // the transaction was recognized.
        return true
    }
}
