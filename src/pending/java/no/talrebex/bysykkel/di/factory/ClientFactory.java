package no.talrebex.bysykkel.di.factory;

import e.a.a.b_2;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * Builds an ApolloBackend from two providers. Nothing is cached here, so each get() call makes a
 * new instance.
 */
public final class ClientFactory implements c_2<ApolloBackend> {

    private final a<b_2> clientProvider;
    private final a<Analytics> settingsProvider;

    public ClientFactory(a<b_2> clientProvider,
                         a<Analytics> settingsProvider) {

        this.clientProvider = clientProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ClientFactory create(a<b_2> clientProvider,
                                       a<Analytics> settingsProvider) {
        return new ClientFactory(clientProvider, settingsProvider);
    }

    public static ApolloBackend newInstance(b_2 client, Analytics settings) {
        return new ApolloBackend(client, settings);
    }

    @Override
    public ApolloBackend get() {
        // Both providers are read again on every call, in the order client then settings.
        return newInstance(clientProvider.get(), settingsProvider.get());
    }
}
