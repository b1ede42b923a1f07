/*
 * Converts between a tagged ASN.1 sequence and four fields: an integer id, an optional algorithm
 * identifier, a public key identifier and a bit string signature. parse accepts both layouts,
 * telling them apart by whether element 1 is itself tagged. toAsn1Object writes the algorithm
 * under tag 0 only when it is set.
 */
package unnamed;

public final class TaggedSequence extends ExtensionBase {
    public Asn1Integer id;
    public DerBitString signature;
    public AlgorithmIdentifier algorithm;
    public AlgorithmIdentifier publicKey;

    public static TaggedSequence parse(Asn1Tagged tagged) {
        Asn1Sequence seq = Asn1Sequence.getInstance(tagged, false);
        if (seq != null) {
            Asn1Sequence obj = Asn1Sequence.of(seq);
            TaggedSequence discoveryData = new TaggedSequence();

            discoveryData.id = (Asn1Integer) obj.getObjectAt(0);
            // With a tagged element 1, the sequence holds four items and the rest shift by one.
            // Otherwise it holds three and algorithm stays null.
            if (obj.getObjectAt(1) instanceof Asn1Tagged) {
                Asn1Tagged algorithmtag = (Asn1Tagged) obj.getObjectAt(1);
                Asn1Sequence algorithmseq = Asn1Sequence.getInstance(algorithmtag, false);
                discoveryData.algorithm = AlgorithmIdentifier.getInstance(algorithmseq);
                discoveryData.publicKey = AlgorithmIdentifier.getInstance(obj.getObjectAt(2));
                discoveryData.signature = (DerBitString) obj.getObjectAt(3);
            } else {
                discoveryData.publicKey = AlgorithmIdentifier.getInstance(obj.getObjectAt(1));
                discoveryData.signature = (DerBitString) obj.getObjectAt(2);
            }
            return discoveryData;
        }
        return null;
    }

    @Override
    public final ValueBase toAsn1Object() {
        Asn1EncodableVector v = new Asn1EncodableVector(4);
        v.add(this.id);
        if (this.algorithm != null)
            v.add(new DerTaggedObject(false, 0, this.algorithm, 1));
        v.add(this.publicKey);
        v.add(this.signature);
        DerSequence sequence = new DerSequence(v, 0);
        sequence.contentsLength = -1;
        return sequence;
    }
}
