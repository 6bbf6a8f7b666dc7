/*
 * Dagger factory that constructs a TripRepository from a ConfigurationApiService and an
 * ApolloBackend. Each get call asks both providers for a value and builds a new repository, so
 * this class keeps no instance of its own.
 */
package no.talrebex.bysykkel.di.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.api.ConfigurationApiService;
import no.talrebex.bysykkel.di.factory.ApolloBackend;

public final class ViewModelFactory implements Factory<TripRepository> {

    private final Provider<ConfigurationApiService> clientProvider;
    /**
     * Source of the ApolloBackend, whose value becomes the repository's second argument.
     * ClientFactory is one Factory that yields this type.
     */
    private final Provider<ApolloBackend> cardInfoProvider;

    public ViewModelFactory(Provider<ConfigurationApiService> clientProvider,
                            Provider<ApolloBackend> cardInfoProvider) {

        this.clientProvider = clientProvider;
        this.cardInfoProvider = cardInfoProvider;
    }

    public static ViewModelFactory create(Provider<ConfigurationApiService> clientProvider,
                                          Provider<ApolloBackend> cardInfoProvider) {
        return new ViewModelFactory(clientProvider, cardInfoProvider);
    }

    public static TripRepository newInstance(ConfigurationApiService client, ApolloBackend cardInfo) {
        return new TripRepository(client, cardInfo);
    }

    @Override
    public TripRepository get() {
        // Values are fetched in constructor order: the service first, then the backend.
        return newInstance(clientProvider.get(), cardInfoProvider.get());
    }
}
