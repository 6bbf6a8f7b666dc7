/*
 * Dagger factory that builds an ApolloBackend from an ApolloClient and an Analytics instance. get
 * pulls one value from each provider on every call and constructs a new backend, so any sharing or
 * scoping depends on the providers.
 */
package no.talrebex.bysykkel.di.factory;

import com.apollographql.apollo.ApolloClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.analytics.Analytics;

public final class ClientFactory implements Factory<ApolloBackend> {

    private final Provider<ApolloClient> clientProvider;
    /**
     * Holds Analytics despite its name; its value becomes the second constructor argument of
     * ApolloBackend.
     */
    private final Provider<Analytics> settingsProvider;

    public ClientFactory(Provider<ApolloClient> clientProvider,
                         Provider<Analytics> settingsProvider) {

        this.clientProvider = clientProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ClientFactory create(Provider<ApolloClient> clientProvider,
                                       Provider<Analytics> settingsProvider) {
        return new ClientFactory(clientProvider, settingsProvider);
    }

    /**
     * Lets callers that already hold the values build a backend without providers.
     */
    public static ApolloBackend newInstance(ApolloClient client, Analytics settings) {
        return new ApolloBackend(client, settings);
    }

    @Override
    public ApolloBackend get() {
        return newInstance(clientProvider.get(), settingsProvider.get());
    }
}
