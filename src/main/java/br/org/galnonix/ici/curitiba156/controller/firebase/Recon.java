/*
 * One recognition result: a label name and its probability, plus a service entry that is looked up
 * lazily and then cached.
 */
package br.org.galnonix.ici.curitiba156.controller.firebase;

import br.org.galnonix.ici.curitiba156.model.imagemrecon.ReconServices;

import java.util.List;

public class Recon {

    public String name;
    public float probability;
    public ReconServices reconService;

    public Recon(String name, float probability) {
        this.name = name;
        this.probability = probability;
        reconService = null;
    }

    public ReconServices getReconService(List<ReconServices> listReconServices) {
        //Se reconService já estiver setado então retorna-o
        if(reconService != null)
            return reconService;
        //Caso não esteja setado, então procura na lista caso ele exista
        if(listReconServices != null)
            for (ReconServices reconService1:listReconServices)
                if(reconService1.nome.toLowerCase().equals(name.toLowerCase())) {
                    // Caching the match lets later calls return it without searching the list
                    // again.
                    reconService = reconService1;
                    return reconService1;
                }
        // No match is cached when the list is null or no name matches, so later calls search
        // again.
        return null;
    }
}
