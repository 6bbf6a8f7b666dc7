package no.talrebex.bysykkel.di.viewmodel;

import f.a.c_2;

import h.a.a;

import no.talrebex.bysykkel.api.ConfigurationApiService;
import no.talrebex.bysykkel.di.factory.ApolloBackend;

/**
 * Builds a TripRepository from a ConfigurationApiService and an ApolloBackend provider. Nothing is
 * cached, so every get() makes a new repository.
 */
public final class ViewModelFactory implements c_2<TripRepository> {

    private final a<ConfigurationApiService> clientProvider;
    private final a<ApolloBackend> cardInfoProvider;

    public ViewModelFactory(a<ConfigurationApiService> clientProvider,
                            a<ApolloBackend> cardInfoProvider) {

        this.clientProvider = clientProvider;
        this.cardInfoProvider = cardInfoProvider;
    }

    public static ViewModelFactory create(a<ConfigurationApiService> clientProvider,
                                          a<ApolloBackend> cardInfoProvider) {
        return new ViewModelFactory(clientProvider, cardInfoProvider);
    }

    /**
     * This bypasses the providers so the caller can pass in the instances directly.
     */
    public static TripRepository newInstance(ConfigurationApiService client, ApolloBackend cardInfo) {
        return new TripRepository(client, cardInfo);
    }

    @Override
    public TripRepository get() {
        // Each call reads both providers again, so any scoping comes from the providers and not
        // from this factory.
        return newInstance(clientProvider.get(), cardInfoProvider.get());
    }
}
