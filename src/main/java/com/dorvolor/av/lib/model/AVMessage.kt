package com.dorvolor.av.lib.model

/**
 * A message received over the call signalling, as MessageHandlerOnMessage takes it; it carries
 * nothing that the handler reads.
 */
class AVMessage
