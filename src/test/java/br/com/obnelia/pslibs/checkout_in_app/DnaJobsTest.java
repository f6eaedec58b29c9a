package br.com.obnelia.pslibs.checkout_in_app;

import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaId;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaManager;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device identification. */
public class DnaJobsTest extends Jobs {

    @Test
    public void identificationIsKeptAndSentAgain() throws Exception {
        assertNull(DnaManager.requestNewIdentification(host, "checkout-in-app:0.0.5", null, spy(DnaManager.DnaListener.class)));
        DnaId id = (DnaId) take("onDnaSuccess");
        assertFalse(id.isEmpty());
        assertEquals(id.getId(), DnaManager.askForIdentification(host, null, spy(DnaManager.DnaListener.class)).getId());
        assertTrue(new Gson().toJson(DnaManager.getDnaServerRequest(host)).contains(id.getId()));
        DnaManager.requestNewIdentification(host, "checkout-in-app:0.0.5", null, spy(DnaManager.DnaListener.class));
        assertEquals(id.getId(), ((DnaId) await("onDnaSuccess")).getId());
        DnaManager.requestNewIdentification(host, "checkout-in-app:0.0.5", "expirado", spy(DnaManager.DnaListener.class));
        assertTrue(((String) await("onDnaFail")).startsWith("HTTP 401"));
    }
}
