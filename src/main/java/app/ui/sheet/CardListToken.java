/*
 * Captures the generic List<? extends CardBankIssuer> type for Gson parsing.
 */
package app.ui.sheet;

import app.payment2.CardBankIssuer;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class CardListToken extends TypeToken<List<? extends CardBankIssuer>> {
}
