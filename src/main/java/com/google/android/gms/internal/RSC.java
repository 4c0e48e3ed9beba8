/*
 * Advances a shared zzbx state by one pass of a fixed network of bitwise AND, OR, XOR and
 * complement operations on its fields, reading and overwriting them in place. The state object is
 * given once to the constructor and kept in a field, and gI is the only operation, so the whole
 * effect of a call is the set of zzbx fields it leaves behind. Only bitwise operators are used, so
 * each bit position is computed from the same position of the inputs alone. Many fields are both
 * inputs and scratch, so statement order is part of the result.
 */
package com.google.android.gms.internal;

/**
 * Package-private and final; all of its data lives in the wrapped zzbx object, so two instances
 * built over the same zzbx object read and write the same fields.
 */
final class RSC implements qCj {
    /**
     * Reference to the mutable state that every step reads and writes. It is assigned only in the
     * constructor, so all calls of gI on one instance act on one object. Each call starts from
     * whatever the previous call left, because fields such as zzaad and zzaet are updated by XOR
     * into their earlier contents.
     */
    private zzbx gI;

    /**
     * Stores the reference it is given, so the caller and this instance share the same zzbx
     * object. A null argument is accepted here, but gI then throws NullPointerException at its
     * first field access.
     */
    RSC(zzbx state) {
        this.gI = state;
    }

    // Bitsliced boolean network over the shared state fields; the byte arrays are not read.
    @Override
    public final void gI(byte[] input, byte[] output) {
        // Complement is written as x ^ -1: in two's complement -1 has every bit set, so the XOR
        // flips all bits whatever the integral width of the fields. With four low bits zzady=1010,
        // zzaff=0110 and zzabf=1111, the XOR gives 1100 and masking zzabf by its complement gives
        // 0011.
        this.gI.zzaff = this.gI.zzady ^ this.gI.zzaff;
        this.gI.zzaff = this.gI.zzabf & (this.gI.zzaff ^ -1);
        // zzacp is only read here and keeps its incoming value until it is masked by zzzd at the
        // start of the next block. The XOR started here runs through zzacn, zzafd, zzabl and zzaff
        // into zzacb, so the incoming zzacp reaches every term that later reads zzacb.
        this.gI.zzacn = this.gI.zzacp ^ this.gI.zzacn;
        this.gI.zzafd = this.gI.zzacn ^ this.gI.zzafd;
        this.gI.zzabl = this.gI.zzafd ^ this.gI.zzabl;
        this.gI.zzaff = this.gI.zzabl ^ this.gI.zzaff;
        // zzacb is the pivot of this first block: nearly every term up to the update of zzacz
        // reads it. zzaff is reused as scratch two lines down, so the chained value computed just
        // above survives only through zzacb and zzaep.
        this.gI.zzacb = this.gI.zzaff ^ this.gI.zzacb;
        this.gI.zzaep = this.gI.zzacb ^ this.gI.zzaep;
        this.gI.zzaff = this.gI.zzzy | this.gI.zzaep;
        this.gI.zzabl = this.gI.zzaag ^ this.gI.zzacb;
        this.gI.zzaeq = this.gI.zzabl ^ this.gI.zzaeq;
        this.gI.zzaeq = this.gI.zzaeq & (this.gI.zzzy ^ -1);
        this.gI.zzafd = this.gI.zzzq | this.gI.zzabl;
        // XOR of a value with its own OR reduces to AND-NOT: (zzzq | zzabl) ^ zzabl equals zzzq &
        // ~zzabl. With zzzq=1100 and zzabl=1010 the OR is 1110 and the XOR 0100, the same as 1100
        // & 0101.
        this.gI.zzafd = this.gI.zzabl ^ this.gI.zzafd;
        this.gI.zzafd = this.gI.zzzy | this.gI.zzafd;
        // zzacn is reused as scratch here; its chained value was already consumed into zzafd. The
        // new value, zzaag with the bits of zzacb cleared, feeds zzady, zzadq and zzaam on the
        // next lines.
        this.gI.zzacn = this.gI.zzaag & (this.gI.zzacb ^ -1);
        this.gI.zzady = this.gI.zzacn | this.gI.zzacb;
        this.gI.zzady = this.gI.zzady & (this.gI.zzzq ^ -1);
        this.gI.zzady = this.gI.zzacb ^ this.gI.zzady;
        this.gI.zzadq = this.gI.zzacn ^ this.gI.zzadq;
        this.gI.zzafd = this.gI.zzadq ^ this.gI.zzafd;
        this.gI.zzadq = this.gI.zzzq | this.gI.zzacn;
        this.gI.zzadq = this.gI.zzacb ^ this.gI.zzadq;
        this.gI.zzadq = this.gI.zzzy & this.gI.zzadq;
        this.gI.zzaam = this.gI.zzacn & (this.gI.zzzq ^ -1);
        this.gI.zzaam = this.gI.zzabl ^ this.gI.zzaam;
        this.gI.zzabl = this.gI.zzzy | this.gI.zzaam;
        this.gI.zzadq = this.gI.zzaam ^ this.gI.zzadq;
        this.gI.zzaeq = this.gI.zzaam ^ this.gI.zzaeq;
        this.gI.zzaeq = this.gI.zzza & (this.gI.zzaeq ^ -1);
        this.gI.zzaeq = this.gI.zzafd ^ this.gI.zzaeq;
        // The AND of zzadm with zzaeq has to be taken before the next line overwrites zzaeq with
        // the OR of the same pair. With the two lines swapped the AND would read zzadm | zzaeq and
        // collapse to zzadm alone.
        this.gI.zzafd = this.gI.zzadm & this.gI.zzaeq;
        this.gI.zzaeq = this.gI.zzadm | this.gI.zzaeq;
        this.gI.zzaam = this.gI.zzaag | this.gI.zzacb;
        this.gI.zzyy = this.gI.zzzy | this.gI.zzaam;
        this.gI.zzyy = this.gI.zzaep ^ this.gI.zzyy;
        this.gI.zzyy = this.gI.zzza & (this.gI.zzyy ^ -1);
        this.gI.zzyy = this.gI.zzadq ^ this.gI.zzyy;
        this.gI.zzadq = this.gI.zzaam ^ this.gI.zzzq;
        this.gI.zzabl = this.gI.zzadq ^ this.gI.zzabl;
        this.gI.zzach = this.gI.zzaam ^ this.gI.zzach;
        this.gI.zzach = this.gI.zzach & (this.gI.zzzy ^ -1);
        // zzaam now starts a second route through zzacb and zzaag: zzacb with the bits of zzaag
        // cleared, which both the masked zzadq below and the complement step that follows build
        // on.
        this.gI.zzaam = this.gI.zzacb & (this.gI.zzaag ^ -1);
        this.gI.zzadq = this.gI.zzaam & (this.gI.zzzq ^ -1);
        this.gI.zzadq = this.gI.zzacn ^ this.gI.zzadq;
        this.gI.zzaff = this.gI.zzadq ^ this.gI.zzaff;
        this.gI.zzaff = this.gI.zzza & this.gI.zzaff;
        // zzacb & ~(zzacb & ~zzaag) equals zzacb & zzaag, because removing the bits of zzacb that
        // lack zzaag leaves those that have it. Example: zzacb=1100, zzaag=1010 gives 0100 first,
        // then 1100 & 1011 = 1000, which is 1100 & 1010.
        this.gI.zzaam = this.gI.zzacb & (this.gI.zzaam ^ -1);
        this.gI.zzaam = this.gI.zzzq | this.gI.zzaam;
        this.gI.zzach = this.gI.zzaam ^ this.gI.zzach;
        this.gI.zzach = this.gI.zzza & this.gI.zzach;
        this.gI.zzach = this.gI.zzabl ^ this.gI.zzach;
        this.gI.zzafd = this.gI.zzach ^ this.gI.zzafd;
        // zzabf is only read up to the point where the zzadu block reassigns it, so every mask by
        // zzabf before then, including the first one at the top, sees the value the method started
        // with.
        this.gI.zzafd = this.gI.zzafd ^ this.gI.zzabf;
        this.gI.zzaeq = this.gI.zzach ^ this.gI.zzaeq;
        // Result deposit: zzacz absorbs zzaeq by XOR into its previous contents. Lines of the form
        // field = expression ^ field deposit results, while the surrounding names are scratch that
        // later lines overwrite, so a scratch value has to be read before its next assignment.
        this.gI.zzacz = this.gI.zzaeq ^ this.gI.zzacz;
        this.gI.zzaeq = this.gI.zzzq | this.gI.zzacb;
        this.gI.zzaeq = this.gI.zzacb ^ this.gI.zzaeq;
        this.gI.zzaeq = this.gI.zzzy | this.gI.zzaeq;
        this.gI.zzaeq = this.gI.zzady ^ this.gI.zzaeq;
        this.gI.zzaff = this.gI.zzaeq ^ this.gI.zzaff;
        // Same order rule as the earlier zzadm pair: the AND with zzaff is taken first, folded
        // with zzyy into zzaeo, and only then is zzaff replaced by the OR, whose fold with zzyy
        // goes into zzaad. zzaad is read again when zzaat is combined with it.
        this.gI.zzaeq = this.gI.zzadm & this.gI.zzaff;
        this.gI.zzaeq = this.gI.zzyy ^ this.gI.zzaeq;
        this.gI.zzaeo = this.gI.zzaeq ^ this.gI.zzaeo;
        this.gI.zzaff = this.gI.zzadm | this.gI.zzaff;
        this.gI.zzaff = this.gI.zzyy ^ this.gI.zzaff;
        this.gI.zzaad = this.gI.zzaff ^ this.gI.zzaad;
        // zzacp still holds its incoming value here, since the earlier XOR into zzacn only read
        // it. From here the block is driven mainly by zzzd, zzyv, zzaab and zzzt.
        this.gI.zzacp = this.gI.zzacp & (this.gI.zzzd ^ -1);
        // zzadt is read here before the next line replaces it with zzyv & zzaab; that new zzadt
        // then feeds zzafe and is masked by zzzd twice further on.
        this.gI.zzacp = this.gI.zzadt ^ this.gI.zzacp;
        this.gI.zzadt = this.gI.zzyv & this.gI.zzaab;
        this.gI.zzafe = this.gI.zzadt ^ this.gI.zzafe;
        this.gI.zzaej = this.gI.zzafe ^ this.gI.zzaej;
        this.gI.zzaej = this.gI.zzzt & this.gI.zzaej;
        this.gI.zzaej = this.gI.zzacp ^ this.gI.zzaej;
        this.gI.zzaej = this.gI.zzaej & this.gI.zzabf;
        this.gI.zzacp = this.gI.zzzd & (this.gI.zzadt ^ -1);
        this.gI.zzacp = this.gI.zzaba ^ this.gI.zzacp;
        this.gI.zzaba = this.gI.zzzd & this.gI.zzadt;
        this.gI.zzaba = this.gI.zzacd ^ this.gI.zzaba;
        this.gI.zzaba = this.gI.zzzt & (this.gI.zzaba ^ -1);
        this.gI.zzaba = this.gI.zzacp ^ this.gI.zzaba;
        this.gI.zzacj = this.gI.zzaba ^ this.gI.zzacj;
        // zzaak becomes a fresh XOR with zzacj and then selects four updates: zzaas, zzaey and
        // zzabt take zzaak & ~old and zzabw takes zzaak & old, each then XORed with a partner
        // (zzaci, zzabc, zzaeh, zzafc). In a lane where zzaak is 0 the selected term is 0, so the
        // partner passes through unchanged.
        this.gI.zzaak = this.gI.zzacj ^ this.gI.zzaak;
        this.gI.zzaas = this.gI.zzaak & (this.gI.zzaas ^ -1);
        this.gI.zzaas = this.gI.zzaci ^ this.gI.zzaas;
        this.gI.zzaaf = this.gI.zzaas ^ this.gI.zzaaf;
        this.gI.zzabw = this.gI.zzaak & this.gI.zzabw;
        this.gI.zzabw = this.gI.zzafc ^ this.gI.zzabw;
        this.gI.zzacw = this.gI.zzabw ^ this.gI.zzacw;
        this.gI.zzaey = this.gI.zzaak & (this.gI.zzaey ^ -1);
        this.gI.zzaey = this.gI.zzabc ^ this.gI.zzaey;
        this.gI.zzzj = this.gI.zzaey ^ this.gI.zzzj;
        this.gI.zzabt = this.gI.zzaak & (this.gI.zzabt ^ -1);
        this.gI.zzabt = this.gI.zzaeh ^ this.gI.zzabt;
        this.gI.zzabt = this.gI.zzabt ^ this.gI.zzyv;
        this.gI.zzadt = this.gI.zzzd & (this.gI.zzadt ^ -1);
        this.gI.zzadt = this.gI.zzaem ^ this.gI.zzadt;
        this.gI.zzadt = this.gI.zzzt & (this.gI.zzadt ^ -1);
        this.gI.zzadt = this.gI.zzaer ^ this.gI.zzadt;
        this.gI.zzaej = this.gI.zzadt ^ this.gI.zzaej;
        // zzaaa accumulates the zzadt-based result; zzaej, whose value was just consumed, is
        // immediately reused as scratch for zzaai ^ zzaaa.
        this.gI.zzaaa = this.gI.zzaej ^ this.gI.zzaaa;
        this.gI.zzaej = this.gI.zzaai ^ this.gI.zzaaa;
        // zzaer and the first step of zzaeh compute the same zzaaq & ~zzaej. zzaem = zzaej ^
        // (zzaaq & zzaej) reduces to zzaej & ~zzaaq, and zzaeh reduces to zzaej | zzaaq. Example
        // zzaej=1100, zzaaq=1010: zzaer=0010, zzaem=0100, zzaeh=1110.
        this.gI.zzaer = this.gI.zzaaq & (this.gI.zzaej ^ -1);
        this.gI.zzaem = this.gI.zzaaq & this.gI.zzaej;
        this.gI.zzaem = this.gI.zzaej ^ this.gI.zzaem;
        this.gI.zzaeh = this.gI.zzaaq & (this.gI.zzaej ^ -1);
        this.gI.zzaeh = this.gI.zzaej ^ this.gI.zzaeh;
        // zzaeh is read here before the next line XORs zzaay into it; swapping the two would mask
        // zzaay by a value that already contains zzaay.
        this.gI.zzaej = this.gI.zzaay & (this.gI.zzaeh ^ -1);
        this.gI.zzaeh = this.gI.zzaeh ^ this.gI.zzaay;
        this.gI.zzaey = this.gI.zzaaa & (this.gI.zzaai ^ -1);
        this.gI.zzadh = this.gI.zzaey ^ this.gI.zzadh;
        this.gI.zzabc = this.gI.zzaay & (this.gI.zzadh ^ -1);
        this.gI.zzabw = this.gI.zzaaa & (this.gI.zzaey ^ -1);
        this.gI.zzafc = this.gI.zzaaq & (this.gI.zzabw ^ -1);
        this.gI.zzafc = this.gI.zzaaa ^ this.gI.zzafc;
        this.gI.zzabw = this.gI.zzaaq & (this.gI.zzabw ^ -1);
        // zzaas, zzaci and zzacj all start from zzaaq & ~zzaaa. They diverge afterwards: zzaci is
        // XORed with zzaai and ORed with zzaay, zzaas is XORed with zzaba, and zzacj later with
        // zzaas, so each is a separate starting value, not a shared temporary.
        this.gI.zzaas = this.gI.zzaaq & (this.gI.zzaaa ^ -1);
        this.gI.zzaci = this.gI.zzaaq & (this.gI.zzaaa ^ -1);
        this.gI.zzaci = this.gI.zzaai ^ this.gI.zzaci;
        this.gI.zzaci = this.gI.zzaay | this.gI.zzaci;
        this.gI.zzacj = this.gI.zzaaq & (this.gI.zzaaa ^ -1);
        this.gI.zzaba = this.gI.zzaai & this.gI.zzaaa;
        this.gI.zzacp = this.gI.zzaba & (this.gI.zzaay ^ -1);
        this.gI.zzacp = this.gI.zzaer ^ this.gI.zzacp;
        this.gI.zzacp = this.gI.zzabg | this.gI.zzacp;
        this.gI.zzaas = this.gI.zzaba ^ this.gI.zzaas;
        this.gI.zzacd = this.gI.zzaas & (this.gI.zzaay ^ -1);
        this.gI.zzacd = this.gI.zzadh ^ this.gI.zzacd;
        this.gI.zzacd = this.gI.zzacd & (this.gI.zzabg ^ -1);
        this.gI.zzaas = this.gI.zzaas & this.gI.zzaay;
        this.gI.zzaas = this.gI.zzabm ^ this.gI.zzaas;
        this.gI.zzaas = this.gI.zzaas & (this.gI.zzabg ^ -1);
        // zzabc, set earlier from zzaay and zzadh, is read here for the last time before it is
        // replaced by zzaaq & zzaba, so this line must stay ahead of that reassignment.
        this.gI.zzaas = this.gI.zzabc ^ this.gI.zzaas;
        this.gI.zzaas = this.gI.zzacg & this.gI.zzaas;
        this.gI.zzabc = this.gI.zzaaq & this.gI.zzaba;
        this.gI.zzabc = this.gI.zzaai ^ this.gI.zzabc;
        // zzabm and zzabc both take zzabc & zzaay. The first reads zzabc before the second
        // overwrites it; for this pair both lines give the same value, and zzabm and zzabc are
        // then extended separately.
        this.gI.zzabm = this.gI.zzabc & this.gI.zzaay;
        this.gI.zzabc = this.gI.zzabc & this.gI.zzaay;
        this.gI.zzaba = this.gI.zzaaq & this.gI.zzaba;
        this.gI.zzadh = this.gI.zzaai & (this.gI.zzaaa ^ -1);
        this.gI.zzafe = this.gI.zzaay & (this.gI.zzadh ^ -1);
        this.gI.zzafe = this.gI.zzaem ^ this.gI.zzafe;
        this.gI.zzacp = this.gI.zzafe ^ this.gI.zzacp;
        this.gI.zzafe = this.gI.zzaaq & (this.gI.zzadh ^ -1);
        this.gI.zzafe = this.gI.zzaey ^ this.gI.zzafe;
        this.gI.zzaej = this.gI.zzafe ^ this.gI.zzaej;
        // zzadb and zzaaz both accumulate here, zzadb from zzaej and zzaaz from zzaas after zzaas
        // has absorbed zzadb. zzaas is then free and is reassigned to zzaaa | zzaai on the next
        // lines.
        this.gI.zzadb = this.gI.zzaej ^ this.gI.zzadb;
        this.gI.zzaas = this.gI.zzadb ^ this.gI.zzaas;
        this.gI.zzaaz = this.gI.zzaas ^ this.gI.zzaaz;
        this.gI.zzadh = this.gI.zzaaq & this.gI.zzadh;
        this.gI.zzaas = this.gI.zzaaa | this.gI.zzaai;
        this.gI.zzabw = this.gI.zzaas ^ this.gI.zzabw;
        this.gI.zzaci = this.gI.zzabw ^ this.gI.zzaci;
        this.gI.zzaci = this.gI.zzabg | this.gI.zzaci;
        this.gI.zzaci = this.gI.zzaeh ^ this.gI.zzaci;
        this.gI.zzabm = this.gI.zzabw ^ this.gI.zzabm;
        this.gI.zzabw = this.gI.zzaaq & (this.gI.zzaas ^ -1);
        this.gI.zzabw = this.gI.zzabw & this.gI.zzaay;
        this.gI.zzabw = this.gI.zzadh ^ this.gI.zzabw;
        this.gI.zzacd = this.gI.zzabw ^ this.gI.zzacd;
        this.gI.zzacd = this.gI.zzacg & (this.gI.zzacd ^ -1);
        this.gI.zzacd = this.gI.zzacp ^ this.gI.zzacd;
        // zzacd is completed by XOR with zzzd. From here on zzacd and zzabt act as paired
        // selectors, first in zzacp = zzacd & ~zzabt, then through much of the zzzt block near the
        // end.
        this.gI.zzacd = this.gI.zzacd ^ this.gI.zzzd;
        this.gI.zzacp = this.gI.zzacd & (this.gI.zzabt ^ -1);
        this.gI.zzacv = this.gI.zzaas ^ this.gI.zzacv;
        this.gI.zzabc = this.gI.zzacv ^ this.gI.zzabc;
        this.gI.zzacv = this.gI.zzaaq & (this.gI.zzaas ^ -1);
        this.gI.zzacv = this.gI.zzaey ^ this.gI.zzacv;
        this.gI.zzaba = this.gI.zzaas ^ this.gI.zzaba;
        this.gI.zzaba = this.gI.zzaay & (this.gI.zzaba ^ -1);
        this.gI.zzaba = this.gI.zzaer ^ this.gI.zzaba;
        this.gI.zzacj = this.gI.zzaas ^ this.gI.zzacj;
        this.gI.zzaas = this.gI.zzaay & (this.gI.zzacj ^ -1);
        this.gI.zzaas = this.gI.zzafc ^ this.gI.zzaas;
        this.gI.zzaas = this.gI.zzabg | this.gI.zzaas;
        this.gI.zzaas = this.gI.zzaba ^ this.gI.zzaas;
        this.gI.zzaas = this.gI.zzacg & this.gI.zzaas;
        this.gI.zzacj = this.gI.zzaay & (this.gI.zzacj ^ -1);
        this.gI.zzacj = this.gI.zzacv ^ this.gI.zzacj;
        this.gI.zzacj = this.gI.zzacj & (this.gI.zzabg ^ -1);
        this.gI.zzacj = this.gI.zzabc ^ this.gI.zzacj;
        this.gI.zzacj = this.gI.zzacg & (this.gI.zzacj ^ -1);
        this.gI.zzacj = this.gI.zzaci ^ this.gI.zzacj;
        // zzzf accumulates the zzacj result here and is later used as a selector in the zzaea
        // block, where it masks zzacc, zzadv, zzabb and zzacy.
        this.gI.zzzf = this.gI.zzacj ^ this.gI.zzzf;
        this.gI.zzacj = this.gI.zzaay & this.gI.zzaaa;
        this.gI.zzacj = this.gI.zzaem ^ this.gI.zzacj;
        this.gI.zzacj = this.gI.zzabg | this.gI.zzacj;
        this.gI.zzacj = this.gI.zzabm ^ this.gI.zzacj;
        this.gI.zzaas = this.gI.zzacj ^ this.gI.zzaas;
        this.gI.zzadp = this.gI.zzaas ^ this.gI.zzadp;
        // zzaae is refreshed from zzyv and zzaav, then zzadj and zzabe accumulate it. zzabe then
        // selects almost every step until zzze is updated: most terms there have the form f &
        // ~zzabe or zzabe | f.
        this.gI.zzaae = this.gI.zzyv | this.gI.zzaae;
        this.gI.zzaae = this.gI.zzaav ^ this.gI.zzaae;
        this.gI.zzadj = this.gI.zzaae ^ this.gI.zzadj;
        this.gI.zzabe = this.gI.zzadj ^ this.gI.zzabe;
        this.gI.zzadj = this.gI.zzabe | this.gI.zzzc;
        // (zzabe | zzzc) ^ zzzc reduces to zzabe & ~zzzc before zzzk masks it and zzabe is XORed
        // back in, giving zzabe ^ (zzzk & zzabe & ~zzzc).
        this.gI.zzadj = this.gI.zzzc ^ this.gI.zzadj;
        this.gI.zzadj = this.gI.zzzk & this.gI.zzadj;
        this.gI.zzadj = this.gI.zzabe ^ this.gI.zzadj;
        // zzabh & ~zzabe is computed into zzaae here and again into zzabm and, further down, into
        // zzaae once more; each copy is immediately combined with a different partner.
        this.gI.zzaae = this.gI.zzabh & (this.gI.zzabe ^ -1);
        this.gI.zzaae = this.gI.zzzi ^ this.gI.zzaae;
        this.gI.zzaav = this.gI.zzzy & (this.gI.zzabe ^ -1);
        this.gI.zzaav = this.gI.zzabh ^ this.gI.zzaav;
        this.gI.zzaas = this.gI.zzaaw & this.gI.zzaav;
        this.gI.zzacj = this.gI.zzaaw & (this.gI.zzaav ^ -1);
        this.gI.zzabm = this.gI.zzabh & (this.gI.zzabe ^ -1);
        this.gI.zzabm = this.gI.zzabm & (this.gI.zzaaw ^ -1);
        this.gI.zzabm = this.gI.zzzc & (this.gI.zzabm ^ -1);
        this.gI.zzaem = this.gI.zzaai & (this.gI.zzabe ^ -1);
        this.gI.zzaem = this.gI.zzaem & (this.gI.zzaaa ^ -1);
        // The OR reads zzaed as it was on entry; later zzaed is masked in place by ~zzabe, so this
        // use must stay ahead of that step or it would see the masked value.
        this.gI.zzaci = this.gI.zzabe | this.gI.zzaed;
        this.gI.zzaci = this.gI.zzadr ^ this.gI.zzaci;
        this.gI.zzabc = this.gI.zzabi & (this.gI.zzabe ^ -1);
        this.gI.zzabc = this.gI.zzaec ^ this.gI.zzabc;
        this.gI.zzabc = this.gI.zzzk & (this.gI.zzabc ^ -1);
        this.gI.zzacv = this.gI.zzzi & (this.gI.zzabe ^ -1);
        this.gI.zzacv = this.gI.zzaag ^ this.gI.zzacv;
        this.gI.zzacv = this.gI.zzaaw & (this.gI.zzacv ^ -1);
        this.gI.zzacv = this.gI.zzaae ^ this.gI.zzacv;
        this.gI.zzacv = this.gI.zzzc & this.gI.zzacv;
        this.gI.zzaae = this.gI.zzabe | this.gI.zzaag;
        this.gI.zzaae = this.gI.zzyw ^ this.gI.zzaae;
        this.gI.zzaas = this.gI.zzaae ^ this.gI.zzaas;
        this.gI.zzaae = this.gI.zzabh & (this.gI.zzabe ^ -1);
        this.gI.zzaae = this.gI.zzaag ^ this.gI.zzaae;
        this.gI.zzaae = this.gI.zzaaw & (this.gI.zzaae ^ -1);
        this.gI.zzaba = this.gI.zzaai & (this.gI.zzabe ^ -1);
        this.gI.zzaba = this.gI.zzabi ^ this.gI.zzaba;
        this.gI.zzaba = this.gI.zzaba & this.gI.zzzk;
        this.gI.zzaba = this.gI.zzaeg ^ this.gI.zzaba;
        // zzabi is rebuilt from zzabe | zzadr XOR zzzc; OR-ed with zzzk into zzafc, and then
        // masked in place by ~zzzk, so the OR must read zzabi before that mask.
        this.gI.zzabi = this.gI.zzabe | this.gI.zzadr;
        this.gI.zzabi = this.gI.zzzc ^ this.gI.zzabi;
        this.gI.zzafc = this.gI.zzzk | this.gI.zzabi;
        this.gI.zzafc = this.gI.zzaeg ^ this.gI.zzafc;
        this.gI.zzafc = this.gI.zzafc & (this.gI.zzaaa ^ -1);
        this.gI.zzabi = this.gI.zzabi & (this.gI.zzzk ^ -1);
        this.gI.zzaed = this.gI.zzaed & (this.gI.zzabe ^ -1);
        this.gI.zzaed = this.gI.zzaai ^ this.gI.zzaed;
        this.gI.zzaed = this.gI.zzzk & (this.gI.zzaed ^ -1);
        this.gI.zzaed = this.gI.zzaci ^ this.gI.zzaed;
        this.gI.zzaed = this.gI.zzaaa | this.gI.zzaed;
        this.gI.zzaci = this.gI.zzabe | this.gI.zzaei;
        this.gI.zzaci = this.gI.zzabh ^ this.gI.zzaci;
        this.gI.zzaer = this.gI.zzaag ^ this.gI.zzabe;
        this.gI.zzaar = this.gI.zzabe | this.gI.zzaar;
        this.gI.zzaar = this.gI.zzzc ^ this.gI.zzaar;
        this.gI.zzaei = this.gI.zzabe | this.gI.zzaei;
        this.gI.zzaei = this.gI.zzzi ^ this.gI.zzaei;
        this.gI.zzacj = this.gI.zzaei ^ this.gI.zzacj;
        this.gI.zzaei = this.gI.zzaeg & (this.gI.zzabe ^ -1);
        // zzaeg ^ (zzaeg & ~zzabe) reduces to zzaeg & zzabe. Example zzaeg=1100, zzabe=1010: 1100
        // & 0101 = 0100, and 1100 ^ 0100 = 1000 = 1100 & 1010. zzaeg itself is still its incoming
        // value here and is first written further down.
        this.gI.zzaei = this.gI.zzaeg ^ this.gI.zzaei;
        this.gI.zzaei = this.gI.zzaei & (this.gI.zzzk ^ -1);
        this.gI.zzaei = this.gI.zzaaa | this.gI.zzaei;
        this.gI.zzaey = this.gI.zzzy & (this.gI.zzabe ^ -1);
        this.gI.zzaey = this.gI.zzzw ^ this.gI.zzaey;
        this.gI.zzaey = this.gI.zzaaw & (this.gI.zzaey ^ -1);
        // zzzw was read as an input two lines up, so it can now be overwritten with zzzy ^ zzabe;
        // that new value goes into zzabx and later into zzaer.
        this.gI.zzzw = this.gI.zzzy ^ this.gI.zzabe;
        this.gI.zzabx = this.gI.zzzw ^ this.gI.zzabx;
        this.gI.zzacv = this.gI.zzabx ^ this.gI.zzacv;
        this.gI.zzaeg = this.gI.zzabe | this.gI.zzaeg;
        this.gI.zzaeg = this.gI.zzabq ^ this.gI.zzaeg;
        this.gI.zzaeg = this.gI.zzaaa | this.gI.zzaeg;
        this.gI.zzaeg = this.gI.zzaar ^ this.gI.zzaeg;
        this.gI.zzaeg = this.gI.zzzs | this.gI.zzaeg;
        this.gI.zzacx = this.gI.zzacx & (this.gI.zzabe ^ -1);
        this.gI.zzacx = this.gI.zzaag ^ this.gI.zzacx;
        this.gI.zzacx = this.gI.zzaaw & (this.gI.zzacx ^ -1);
        this.gI.zzacx = this.gI.zzaer ^ this.gI.zzacx;
        // zzaec, zzabc, zzaed and zzaeg chain into zzaat. zzaat then combines with zzaad and,
        // after its own update, zzyz into the three-input block below.
        this.gI.zzaec = this.gI.zzaec ^ this.gI.zzabe;
        this.gI.zzabc = this.gI.zzaec ^ this.gI.zzabc;
        this.gI.zzaed = this.gI.zzabc ^ this.gI.zzaed;
        this.gI.zzaeg = this.gI.zzaed ^ this.gI.zzaeg;
        this.gI.zzaat = this.gI.zzaeg ^ this.gI.zzaat;
        // zzaeg, zzaed and zzabc all get zzaat | zzaad; they are then XORed with different terms
        // (zzabm, zzafe and zzyz), so the three copies end up different.
        this.gI.zzaeg = this.gI.zzaat | this.gI.zzaad;
        this.gI.zzaed = this.gI.zzaat | this.gI.zzaad;
        this.gI.zzabc = this.gI.zzaat | this.gI.zzaad;
        this.gI.zzaec = this.gI.zzaad & (this.gI.zzaat ^ -1);
        // zzabv absorbs zzabe, then zzaaw & zzabv is formed twice into zzaer, XORed once with
        // zzaci and once with zzzw; the first copy must be finished into zzaci before the second
        // overwrites zzaer.
        this.gI.zzabv = this.gI.zzabv ^ this.gI.zzabe;
        this.gI.zzaer = this.gI.zzaaw & this.gI.zzabv;
        this.gI.zzaer = this.gI.zzaci ^ this.gI.zzaer;
        this.gI.zzaci = this.gI.zzzc & (this.gI.zzaer ^ -1);
        this.gI.zzaci = this.gI.zzaer ^ this.gI.zzaci;
        this.gI.zzaci = this.gI.zzaci & (this.gI.zzaao ^ -1);
        this.gI.zzaer = this.gI.zzaaw & this.gI.zzabv;
        this.gI.zzaer = this.gI.zzzw ^ this.gI.zzaer;
        this.gI.zzaer = this.gI.zzzc & this.gI.zzaer;
        this.gI.zzaer = this.gI.zzacx ^ this.gI.zzaer;
        this.gI.zzaci = this.gI.zzaer ^ this.gI.zzaci;
        // zzyx accumulates here; it returns as a selector in the zzaea block and again beside zzzt
        // near the end.
        this.gI.zzyx = this.gI.zzaci ^ this.gI.zzyx;
        // zzabv takes zzabv | zzaaw and then zzzc & ~that; it is finished by XOR with zzzi and
        // folded through zzabm into zzyz.
        this.gI.zzabv = this.gI.zzabv | this.gI.zzaaw;
        this.gI.zzabv = this.gI.zzzc & (this.gI.zzabv ^ -1);
        this.gI.zzaci = this.gI.zzabe | this.gI.zzadr;
        this.gI.zzaci = this.gI.zzaci & (this.gI.zzaaa ^ -1);
        this.gI.zzaci = this.gI.zzadj ^ this.gI.zzaci;
        this.gI.zzaci = this.gI.zzaci & (this.gI.zzzs ^ -1);
        this.gI.zzadj = this.gI.zzabe | this.gI.zzabh;
        this.gI.zzadj = this.gI.zzzy ^ this.gI.zzadj;
        this.gI.zzaae = this.gI.zzadj ^ this.gI.zzaae;
        this.gI.zzabm = this.gI.zzaae ^ this.gI.zzabm;
        this.gI.zzack = this.gI.zzadj ^ this.gI.zzack;
        this.gI.zzack = this.gI.zzzc & (this.gI.zzack ^ -1);
        this.gI.zzack = this.gI.zzacj ^ this.gI.zzack;
        this.gI.zzacj = this.gI.zzabe | this.gI.zzadr;
        this.gI.zzacj = this.gI.zzadr ^ this.gI.zzacj;
        this.gI.zzaem = this.gI.zzacj ^ this.gI.zzaem;
        this.gI.zzaem = this.gI.zzaem | this.gI.zzzs;
        this.gI.zzacj = this.gI.zzabe | this.gI.zzzy;
        this.gI.zzacj = this.gI.zzaaw & (this.gI.zzacj ^ -1);
        this.gI.zzacj = this.gI.zzzi ^ this.gI.zzacj;
        this.gI.zzacj = this.gI.zzzc & (this.gI.zzacj ^ -1);
        this.gI.zzacj = this.gI.zzaag ^ this.gI.zzacj;
        this.gI.zzacj = this.gI.zzacj | this.gI.zzaao;
        this.gI.zzacj = this.gI.zzacv ^ this.gI.zzacj;
        this.gI.zzzr = this.gI.zzacj ^ this.gI.zzzr;
        this.gI.zzacj = this.gI.zzzj & (this.gI.zzzr ^ -1);
        this.gI.zzacv = this.gI.zzzr ^ this.gI.zzzj;
        this.gI.zzzi = this.gI.zzaaw & (this.gI.zzabe ^ -1);
        this.gI.zzzi = this.gI.zzaav ^ this.gI.zzzi;
        this.gI.zzabv = this.gI.zzzi ^ this.gI.zzabv;
        this.gI.zzabv = this.gI.zzaao | this.gI.zzabv;
        this.gI.zzabv = this.gI.zzabm ^ this.gI.zzabv;
        // After zzyz is updated, each term up to the zzafe steps is a function of zzyz, zzaat and
        // zzaad only, so any of them can be checked with an eight-row truth table. Example: zzaae
        // = zzyz ^ (zzaat | zzyz) reduces to zzaat & ~zzyz.
        this.gI.zzyz = this.gI.zzabv ^ this.gI.zzyz;
        this.gI.zzabv = this.gI.zzyz & (this.gI.zzaat ^ -1);
        this.gI.zzabm = this.gI.zzyz & (this.gI.zzaad ^ -1);
        // zzzi, zzaav and zzadj all get zzyz & ~zzaad & ~zzaat; they diverge when XORed with
        // zzafe, zzaeh and zzafe ^ zzaad respectively further down.
        this.gI.zzzi = this.gI.zzabm & (this.gI.zzaat ^ -1);
        this.gI.zzaav = this.gI.zzabm & (this.gI.zzaat ^ -1);
        this.gI.zzadj = this.gI.zzabm & (this.gI.zzaat ^ -1);
        this.gI.zzaae = this.gI.zzaat | this.gI.zzyz;
        this.gI.zzaae = this.gI.zzyz ^ this.gI.zzaae;
        this.gI.zzaer = this.gI.zzaad ^ this.gI.zzyz;
        this.gI.zzacx = this.gI.zzaer & (this.gI.zzaat ^ -1);
        this.gI.zzabv = this.gI.zzaer ^ this.gI.zzabv;
        this.gI.zzzw = this.gI.zzaer & (this.gI.zzaat ^ -1);
        this.gI.zzaer = this.gI.zzaat | this.gI.zzaer;
        this.gI.zzaer = this.gI.zzaad ^ this.gI.zzaer;
        this.gI.zzabc = this.gI.zzyz ^ this.gI.zzabc;
        this.gI.zzabq = this.gI.zzaat | this.gI.zzyz;
        this.gI.zzabq = this.gI.zzabm ^ this.gI.zzabq;
        this.gI.zzabx = this.gI.zzyz ^ this.gI.zzaat;
        this.gI.zzabw = this.gI.zzyz & (this.gI.zzaat ^ -1);
        this.gI.zzadh = this.gI.zzyz & (this.gI.zzaat ^ -1);
        this.gI.zzaeh = this.gI.zzaad | this.gI.zzyz;
        this.gI.zzaec = this.gI.zzaeh ^ this.gI.zzaec;
        this.gI.zzadb = this.gI.zzaat | this.gI.zzaeh;
        this.gI.zzadb = this.gI.zzabm ^ this.gI.zzadb;
        this.gI.zzadj = this.gI.zzaeh ^ this.gI.zzadj;
        this.gI.zzadh = this.gI.zzaeh ^ this.gI.zzadh;
        this.gI.zzabm = this.gI.zzaeh & (this.gI.zzyz ^ -1);
        this.gI.zzaeg = this.gI.zzabm ^ this.gI.zzaeg;
        this.gI.zzabm = this.gI.zzaat | this.gI.zzaeh;
        this.gI.zzaej = this.gI.zzaat | this.gI.zzyz;
        this.gI.zzafe = this.gI.zzaad & (this.gI.zzyz ^ -1);
        this.gI.zzaff = this.gI.zzafe & (this.gI.zzaat ^ -1);
        this.gI.zzaff = this.gI.zzaad ^ this.gI.zzaff;
        this.gI.zzabw = this.gI.zzafe ^ this.gI.zzabw;
        this.gI.zzyy = this.gI.zzafe & (this.gI.zzaat ^ -1);
        this.gI.zzyy = this.gI.zzaeh ^ this.gI.zzyy;
        this.gI.zzzw = this.gI.zzafe ^ this.gI.zzzw;
        this.gI.zzafe = this.gI.zzaad & this.gI.zzyz;
        this.gI.zzacx = this.gI.zzafe ^ this.gI.zzacx;
        this.gI.zzaed = this.gI.zzafe ^ this.gI.zzaed;
        this.gI.zzaav = this.gI.zzafe ^ this.gI.zzaav;
        this.gI.zzaeq = this.gI.zzaat | this.gI.zzafe;
        this.gI.zzaeq = this.gI.zzaad ^ this.gI.zzaeq;
        this.gI.zzafe = this.gI.zzyz & (this.gI.zzafe ^ -1);
        // zzady is rebuilt from zzadr and zzaai, feeds zzadc and zzabi, and through zzafc and
        // zzaem reaches zzadn; zzadn then masks zzyz and zzaaz on the next lines.
        this.gI.zzady = this.gI.zzadr & (this.gI.zzabe ^ -1);
        this.gI.zzady = this.gI.zzaai ^ this.gI.zzady;
        this.gI.zzadc = this.gI.zzady ^ this.gI.zzadc;
        this.gI.zzadc = this.gI.zzadc & (this.gI.zzaaa ^ -1);
        this.gI.zzadc = this.gI.zzaba ^ this.gI.zzadc;
        this.gI.zzadc = this.gI.zzzs | this.gI.zzadc;
        this.gI.zzabi = this.gI.zzady ^ this.gI.zzabi;
        this.gI.zzafc = this.gI.zzabi ^ this.gI.zzafc;
        this.gI.zzaem = this.gI.zzafc ^ this.gI.zzaem;
        this.gI.zzadn = this.gI.zzaem ^ this.gI.zzadn;
        this.gI.zzaem = this.gI.zzyz & (this.gI.zzadn ^ -1);
        this.gI.zzafc = this.gI.zzaaz & (this.gI.zzadn ^ -1);
        // zzyw is masked in place after its incoming value was read into zzaae; reversing that
        // order would change zzaae.
        this.gI.zzyw = this.gI.zzyw & (this.gI.zzabe ^ -1);
        this.gI.zzyw = this.gI.zzabh ^ this.gI.zzyw;
        this.gI.zzaey = this.gI.zzyw ^ this.gI.zzaey;
        this.gI.zzaey = this.gI.zzzc & this.gI.zzaey;
        this.gI.zzaey = this.gI.zzaas ^ this.gI.zzaey;
        this.gI.zzaey = this.gI.zzaao | this.gI.zzaey;
        this.gI.zzaey = this.gI.zzack ^ this.gI.zzaey;
        // zzzl is read here while still holding its incoming value; it is rewritten only at the
        // start of the zzaet block.
        this.gI.zzaey = this.gI.zzaey ^ this.gI.zzzl;
        // zzack, zzaas and zzyw are formed from zzabt, zzaey and zzacd and read again in the zzzt
        // block near the end, where zzaas and zzack are XORed with zzaca and zzafh.
        this.gI.zzack = this.gI.zzabt | this.gI.zzaey;
        this.gI.zzaas = this.gI.zzaey & (this.gI.zzabt ^ -1);
        this.gI.zzyw = this.gI.zzacd | this.gI.zzaey;
        // (zzadr & ~zzabe & ~zzzk) ^ zzabe reduces to zzabe | (zzadr & ~zzzk): where zzabe is 1
        // the result is 1, elsewhere the masked zzadr. Example zzadr=1111, zzabe=1010, zzzk=0011
        // gives 1110.
        this.gI.zzadr = this.gI.zzadr & (this.gI.zzabe ^ -1);
        this.gI.zzadr = this.gI.zzadr & (this.gI.zzzk ^ -1);
        this.gI.zzadr = this.gI.zzabe ^ this.gI.zzadr;
        this.gI.zzadr = this.gI.zzaaa | this.gI.zzadr;
        this.gI.zzadr = this.gI.zzacu ^ this.gI.zzadr;
        this.gI.zzaci = this.gI.zzadr ^ this.gI.zzaci;
        // zzaab accumulates here; in the zzzt block it masks zzadk, zzabk, zzafh and zzacm and is
        // ORed into several terms.
        this.gI.zzaab = this.gI.zzaci ^ this.gI.zzaab;
        this.gI.zzaci = this.gI.zzaai & (this.gI.zzabe ^ -1);
        this.gI.zzaci = this.gI.zzzc ^ this.gI.zzaci;
        this.gI.zzaci = this.gI.zzaci & (this.gI.zzzk ^ -1);
        this.gI.zzaci = this.gI.zzaar ^ this.gI.zzaci;
        this.gI.zzaei = this.gI.zzaci ^ this.gI.zzaei;
        this.gI.zzadc = this.gI.zzaei ^ this.gI.zzadc;
        this.gI.zzaax = this.gI.zzadc ^ this.gI.zzaax;
        this.gI.zzadc = this.gI.zzaax | this.gI.zzafd;
        // zzaeu is masked by ~zzyv, XORed with zzzm, gated by zzabf and folded through zzabj into
        // zzze, which selects the next block together with zzadz, zzacg and zzadd.
        this.gI.zzaeu = this.gI.zzaeu & (this.gI.zzyv ^ -1);
        this.gI.zzaeu = this.gI.zzzm ^ this.gI.zzaeu;
        this.gI.zzaeu = this.gI.zzabf & this.gI.zzaeu;
        this.gI.zzaeu = this.gI.zzabj ^ this.gI.zzaeu;
        this.gI.zzze = this.gI.zzaeu ^ this.gI.zzze;
        // zzaen is read here before it is masked in place by ~zzze further down.
        this.gI.zzaeu = this.gI.zzaen ^ this.gI.zzze;
        // zze & ~zzadz is computed separately into zzabj, zzaci and, twice, zzabh; each
        // destination is then combined with its own partner, and zzaci keeps its copy longest,
        // being read again when zzaei is finished.
        this.gI.zzabj = this.gI.zzze & (this.gI.zzadz ^ -1);
        // zzabj is split on zzacg: the AND into zzzm must read zzabj before the next line replaces
        // it with zzacg & ~zzabj.
        this.gI.zzzm = this.gI.zzacg & this.gI.zzabj;
        this.gI.zzabj = this.gI.zzacg & (this.gI.zzabj ^ -1);
        this.gI.zzabj = this.gI.zzaew ^ this.gI.zzabj;
        this.gI.zzabj = this.gI.zzadd & this.gI.zzabj;
        this.gI.zzaei = this.gI.zzze & (this.gI.zzadg ^ -1);
        this.gI.zzaei = this.gI.zzadz ^ this.gI.zzaei;
        this.gI.zzaei = this.gI.zzacg & this.gI.zzaei;
        this.gI.zzaci = this.gI.zzze & (this.gI.zzadz ^ -1);
        this.gI.zzaci = this.gI.zzadg ^ this.gI.zzaci;
        this.gI.zzaar = this.gI.zzacg & this.gI.zzaci;
        this.gI.zzaar = this.gI.zzaeu ^ this.gI.zzaar;
        this.gI.zzabj = this.gI.zzaar ^ this.gI.zzabj;
        this.gI.zzaar = this.gI.zzacg | this.gI.zzaci;
        this.gI.zzaar = this.gI.zzadd & this.gI.zzaar;
        // zzaeu is rebuilt, then zzadr and zzaeu both get zzacg & zzaeu; the first must read zzaeu
        // before the second overwrites it, and later zzaeu is XORed with zzabh while zzadr is
        // XORed with zzaen.
        this.gI.zzaeu = this.gI.zzze & this.gI.zzadz;
        this.gI.zzaeu = this.gI.zzaby ^ this.gI.zzaeu;
        this.gI.zzadr = this.gI.zzacg & this.gI.zzaeu;
        this.gI.zzaeu = this.gI.zzacg & this.gI.zzaeu;
        this.gI.zzacu = this.gI.zzze & this.gI.zzadz;
        this.gI.zzacu = this.gI.zzadg ^ this.gI.zzacu;
        this.gI.zzacu = this.gI.zzacg & (this.gI.zzacu ^ -1);
        this.gI.zzabh = this.gI.zzze & (this.gI.zzadz ^ -1);
        this.gI.zzabh = this.gI.zzaby ^ this.gI.zzabh;
        this.gI.zzaeu = this.gI.zzabh ^ this.gI.zzaeu;
        this.gI.zzaeu = this.gI.zzadd & (this.gI.zzaeu ^ -1);
        this.gI.zzabh = this.gI.zzze & (this.gI.zzadz ^ -1);
        this.gI.zzabh = this.gI.zzaew ^ this.gI.zzabh;
        this.gI.zzabh = this.gI.zzacg & this.gI.zzabh;
        this.gI.zzabh = this.gI.zzadd & (this.gI.zzabh ^ -1);
        this.gI.zzaby = this.gI.zzaew ^ this.gI.zzze;
        this.gI.zzaei = this.gI.zzaby ^ this.gI.zzaei;
        this.gI.zzaby = this.gI.zzaby & (this.gI.zzacg ^ -1);
        this.gI.zzacf = this.gI.zzze & (this.gI.zzacf ^ -1);
        this.gI.zzacf = this.gI.zzaew ^ this.gI.zzacf;
        this.gI.zzaby = this.gI.zzacf ^ this.gI.zzaby;
        this.gI.zzaby = this.gI.zzadd & this.gI.zzaby;
        this.gI.zzaby = this.gI.zzaei ^ this.gI.zzaby;
        // zzabg, read here and in the masks around it, keeps its incoming value until the zzzp
        // block deposits into it.
        this.gI.zzaby = this.gI.zzabg | this.gI.zzaby;
        this.gI.zzaei = this.gI.zzadz ^ this.gI.zzze;
        this.gI.zzaei = this.gI.zzacg & this.gI.zzaei;
        this.gI.zzaei = this.gI.zzacf ^ this.gI.zzaei;
        this.gI.zzacf = this.gI.zzze & (this.gI.zzabn ^ -1);
        this.gI.zzzm = this.gI.zzacf ^ this.gI.zzzm;
        this.gI.zzaeu = this.gI.zzzm ^ this.gI.zzaeu;
        this.gI.zzaeu = this.gI.zzaeu & this.gI.zzabg;
        this.gI.zzaen = this.gI.zzze & (this.gI.zzaen ^ -1);
        this.gI.zzaen = this.gI.zzabn ^ this.gI.zzaen;
        this.gI.zzaee = this.gI.zzaen ^ this.gI.zzaee;
        this.gI.zzaee = this.gI.zzadd & (this.gI.zzaee ^ -1);
        this.gI.zzaee = this.gI.zzabg & (this.gI.zzaee ^ -1);
        this.gI.zzaee = this.gI.zzabj ^ this.gI.zzaee;
        // zzaaj accumulates; it masks zzacy, zzabk, zzadv and other terms in the zzzt block.
        this.gI.zzaaj = this.gI.zzaee ^ this.gI.zzaaj;
        this.gI.zzadr = this.gI.zzaen ^ this.gI.zzadr;
        this.gI.zzadr = this.gI.zzadd & this.gI.zzadr;
        this.gI.zzadr = this.gI.zzaei ^ this.gI.zzadr;
        this.gI.zzadr = this.gI.zzadr & this.gI.zzabg;
        this.gI.zzaei = this.gI.zzze & this.gI.zzadz;
        // zzadz ^ (zze & zzadz) reduces to zzadz & ~zze before being masked by ~zzacg and XORed
        // with zzaci.
        this.gI.zzaei = this.gI.zzadz ^ this.gI.zzaei;
        this.gI.zzaei = this.gI.zzacg & (this.gI.zzaei ^ -1);
        this.gI.zzaei = this.gI.zzaci ^ this.gI.zzaei;
        this.gI.zzabh = this.gI.zzaei ^ this.gI.zzabh;
        this.gI.zzadr = this.gI.zzabh ^ this.gI.zzadr;
        // zzzz accumulates and many of the following terms combine it with zzzr, zzzj and zzafd.
        // zzzz & ~(zzzz & ~zzzr) equals zzzz & zzzr: with zzzz=1100, zzzr=1010, zzadr=0100 and
        // zzaei=1000 before the XOR with zzzj.
        this.gI.zzzz = this.gI.zzadr ^ this.gI.zzzz;
        this.gI.zzadr = this.gI.zzzz & (this.gI.zzzr ^ -1);
        this.gI.zzaei = this.gI.zzzz & (this.gI.zzadr ^ -1);
        this.gI.zzaei = this.gI.zzaei ^ this.gI.zzzj;
        this.gI.zzaci = this.gI.zzafd | this.gI.zzzz;
        this.gI.zzaen = this.gI.zzaax | this.gI.zzaci;
        this.gI.zzaee = this.gI.zzzz & (this.gI.zzafd ^ -1);
        this.gI.zzabj = this.gI.zzzz & (this.gI.zzaee ^ -1);
        this.gI.zzabn = this.gI.zzzj & (this.gI.zzzz ^ -1);
        this.gI.zzzm = this.gI.zzzz & this.gI.zzzr;
        this.gI.zzabn = this.gI.zzzm ^ this.gI.zzabn;
        this.gI.zzacf = this.gI.zzzj & this.gI.zzzm;
        this.gI.zzaew = this.gI.zzafd ^ this.gI.zzzz;
        this.gI.zzabi = this.gI.zzzj & this.gI.zzzz;
        this.gI.zzabi = this.gI.zzadr ^ this.gI.zzabi;
        this.gI.zzady = this.gI.zzzj & this.gI.zzzz;
        this.gI.zzady = this.gI.zzzm ^ this.gI.zzady;
        // zzzm is reused: zzzr & ~zzzz, then zzaba = zzzm | zzzz, which equals zzzr | zzzz. zzzm
        // is reused once more as zzzj & ~zzzz after zzacf and zzach have consumed this value.
        this.gI.zzzm = this.gI.zzzr & (this.gI.zzzz ^ -1);
        this.gI.zzaba = this.gI.zzzm | this.gI.zzzz;
        this.gI.zzaba = this.gI.zzaba ^ this.gI.zzzj;
        this.gI.zzacf = this.gI.zzzm ^ this.gI.zzacf;
        this.gI.zzach = this.gI.zzzj & this.gI.zzzz;
        this.gI.zzach = this.gI.zzzm ^ this.gI.zzach;
        this.gI.zzzm = this.gI.zzzj & (this.gI.zzzz ^ -1);
        this.gI.zzzm = this.gI.zzadr ^ this.gI.zzzm;
        this.gI.zzabl = this.gI.zzzj & (this.gI.zzzz ^ -1);
        this.gI.zzaam = this.gI.zzafd & (this.gI.zzzz ^ -1);
        this.gI.zzadq = this.gI.zzzz | this.gI.zzaam;
        // zzacn = zzzr ^ zzzz. zzaep = zzacn ^ (zzzj & ~zzacn) reduces to zzacn | zzzj, and zzace
        // = zzacn ^ (zzzj & zzacn) reduces to zzacn & ~zzzj.
        this.gI.zzacn = this.gI.zzzr ^ this.gI.zzzz;
        this.gI.zzaep = this.gI.zzzj & (this.gI.zzacn ^ -1);
        this.gI.zzaep = this.gI.zzacn ^ this.gI.zzaep;
        this.gI.zzace = this.gI.zzzj & this.gI.zzacn;
        this.gI.zzace = this.gI.zzacn ^ this.gI.zzace;
        this.gI.zzabl = this.gI.zzacn ^ this.gI.zzabl;
        this.gI.zzael = this.gI.zzzj & this.gI.zzacn;
        this.gI.zzael = this.gI.zzzz ^ this.gI.zzael;
        this.gI.zzade = this.gI.zzzj & this.gI.zzzz;
        this.gI.zzade = this.gI.zzzr ^ this.gI.zzade;
        this.gI.zzads = this.gI.zzafd & this.gI.zzzz;
        this.gI.zzaby = this.gI.zzabh ^ this.gI.zzaby;
        this.gI.zzzv = this.gI.zzaby ^ this.gI.zzzv;
        // zzacc, zzacu, zzaar and zzaeu chain into zzzh; zzaem, which held zzyz & ~zzadn, is then
        // masked by zzzh.
        this.gI.zzacc = this.gI.zzze & this.gI.zzacc;
        this.gI.zzacc = this.gI.zzadz ^ this.gI.zzacc;
        this.gI.zzacu = this.gI.zzacc ^ this.gI.zzacu;
        this.gI.zzaar = this.gI.zzacu ^ this.gI.zzaar;
        this.gI.zzaeu = this.gI.zzaar ^ this.gI.zzaeu;
        this.gI.zzzh = this.gI.zzaeu ^ this.gI.zzzh;
        this.gI.zzaem = this.gI.zzzh & (this.gI.zzaem ^ -1);
        // zzzl, zzact and zzaet form the next deposit; from zzaet onward terms are selected by
        // zzaet, zzafa, zzzo, zzabs and zzadm.
        this.gI.zzzl = this.gI.zzzl & this.gI.zzyv;
        this.gI.zzzl = this.gI.zzabk ^ this.gI.zzzl;
        this.gI.zzzl = this.gI.zzzd | this.gI.zzzl;
        this.gI.zzact = this.gI.zzzl ^ this.gI.zzact;
        this.gI.zzact = this.gI.zzact & (this.gI.zzabf ^ -1);
        this.gI.zzact = this.gI.zzadt ^ this.gI.zzact;
        this.gI.zzaet = this.gI.zzact ^ this.gI.zzaet;
        this.gI.zzact = this.gI.zzaet & (this.gI.zzafa ^ -1);
        // zzadt and zzact both get zzzo | zzact; the first reads zzact before the second
        // overwrites it. Later zzact absorbs zzabb and zzadt absorbs zzacu.
        this.gI.zzadt = this.gI.zzzo | this.gI.zzact;
        this.gI.zzact = this.gI.zzzo | this.gI.zzact;
        this.gI.zzacl = this.gI.zzaet & this.gI.zzacl;
        this.gI.zzacl = this.gI.zzafg ^ this.gI.zzacl;
        this.gI.zzacl = this.gI.zzabs & (this.gI.zzacl ^ -1);
        this.gI.zzaez = this.gI.zzaet & (this.gI.zzaez ^ -1);
        this.gI.zzaez = this.gI.zzafi ^ this.gI.zzaez;
        // zzafa ^ (zzaet & ~zzafa) reduces to zzafa | zzaet before masking by zzzo; the parallel
        // zzaez steps below reduce to zzafa & ~zzaet before masking by ~zzzo.
        this.gI.zzafi = this.gI.zzaet & (this.gI.zzafa ^ -1);
        this.gI.zzafi = this.gI.zzafa ^ this.gI.zzafi;
        this.gI.zzafi = this.gI.zzzo & this.gI.zzafi;
        this.gI.zzacr = this.gI.zzaet & (this.gI.zzacr ^ -1);
        this.gI.zzacr = this.gI.zzadf ^ this.gI.zzacr;
        this.gI.zzacr = this.gI.zzabs & (this.gI.zzacr ^ -1);
        this.gI.zzaes = this.gI.zzaes & (this.gI.zzaet ^ -1);
        this.gI.zzadf = this.gI.zzaet & (this.gI.zzzo ^ -1);
        this.gI.zzafg = this.gI.zzaet & this.gI.zzafa;
        this.gI.zzzl = this.gI.zzaet & (this.gI.zzabu ^ -1);
        this.gI.zzzl = this.gI.zzacs ^ this.gI.zzzl;
        this.gI.zzzd = this.gI.zzaet & this.gI.zzaev;
        this.gI.zzzd = this.gI.zzaek ^ this.gI.zzzd;
        this.gI.zzzd = this.gI.zzabs & (this.gI.zzzd ^ -1);
        this.gI.zzzx = this.gI.zzaet & (this.gI.zzzx ^ -1);
        this.gI.zzzx = this.gI.zzabp ^ this.gI.zzzx;
        this.gI.zzzx = this.gI.zzabs & (this.gI.zzzx ^ -1);
        this.gI.zzzx = this.gI.zzaez ^ this.gI.zzzx;
        this.gI.zzaez = this.gI.zzaet & this.gI.zzafa;
        this.gI.zzaez = this.gI.zzafa ^ this.gI.zzaez;
        this.gI.zzaez = this.gI.zzaez & (this.gI.zzzo ^ -1);
        this.gI.zzabp = this.gI.zzabb | this.gI.zzaet;
        this.gI.zzabp = this.gI.zzacs ^ this.gI.zzabp;
        this.gI.zzzd = this.gI.zzabp ^ this.gI.zzzd;
        this.gI.zzabp = this.gI.zzaet & this.gI.zzacs;
        this.gI.zzabp = this.gI.zzafb ^ this.gI.zzabp;
        this.gI.zzabp = this.gI.zzabs & this.gI.zzabp;
        this.gI.zzabp = this.gI.zzado ^ this.gI.zzabp;
        // zzaap, zzzp, zzadx and zzaea are finished the same way: a term masked by ~zzadm, XORed
        // with a partner (zzzx, zzacl, zzacq, zzzd) and folded into the destination; in lanes
        // where zzadm is 0 the term is 0.
        this.gI.zzabp = this.gI.zzadm & (this.gI.zzabp ^ -1);
        this.gI.zzabp = this.gI.zzzx ^ this.gI.zzabp;
        this.gI.zzaap = this.gI.zzabp ^ this.gI.zzaap;
        this.gI.zzacq = this.gI.zzaet & (this.gI.zzacq ^ -1);
        this.gI.zzacq = this.gI.zzabb ^ this.gI.zzacq;
        this.gI.zzacq = this.gI.zzabs & this.gI.zzacq;
        this.gI.zzacq = this.gI.zzzl ^ this.gI.zzacq;
        this.gI.zzadv = this.gI.zzaet & (this.gI.zzadv ^ -1);
        this.gI.zzadv = this.gI.zzafb ^ this.gI.zzadv;
        this.gI.zzacl = this.gI.zzadv ^ this.gI.zzacl;
        this.gI.zzaev = this.gI.zzaet & this.gI.zzaev;
        this.gI.zzaev = this.gI.zzaex ^ this.gI.zzaev;
        this.gI.zzaev = this.gI.zzadm & (this.gI.zzaev ^ -1);
        this.gI.zzaev = this.gI.zzacl ^ this.gI.zzaev;
        // zzzp combines with zzyz, zzadn, zzzh and zzaaf; zzaex = zzzp ^ zzyz is the shared base
        // for zzadv, zzafb, zzaev and zzacl.
        this.gI.zzzp = this.gI.zzaev ^ this.gI.zzzp;
        this.gI.zzaev = this.gI.zzzp | this.gI.zzyz;
        this.gI.zzacl = this.gI.zzzp & (this.gI.zzadn ^ -1);
        this.gI.zzaex = this.gI.zzzp ^ this.gI.zzyz;
        this.gI.zzadv = this.gI.zzaex & (this.gI.zzadn ^ -1);
        this.gI.zzadv = this.gI.zzzp ^ this.gI.zzadv;
        this.gI.zzadv = this.gI.zzzh & (this.gI.zzadv ^ -1);
        this.gI.zzafb = this.gI.zzaex & (this.gI.zzadn ^ -1);
        this.gI.zzafb = this.gI.zzaev ^ this.gI.zzafb;
        this.gI.zzafb = this.gI.zzzh & (this.gI.zzafb ^ -1);
        this.gI.zzaev = this.gI.zzaex & (this.gI.zzadn ^ -1);
        this.gI.zzaev = this.gI.zzyz ^ this.gI.zzaev;
        this.gI.zzaem = this.gI.zzaev ^ this.gI.zzaem;
        this.gI.zzacl = this.gI.zzaex ^ this.gI.zzacl;
        this.gI.zzacl = this.gI.zzzh & this.gI.zzacl;
        // zzaev is set to zzadn | zzaex twice: the first copy is finished into zzafb, the second
        // reduces to zzadn & ~zzaex and is split on zzzh.
        this.gI.zzaev = this.gI.zzadn | this.gI.zzaex;
        this.gI.zzaev = this.gI.zzzp ^ this.gI.zzaev;
        this.gI.zzafb = this.gI.zzaev ^ this.gI.zzafb;
        this.gI.zzaev = this.gI.zzadn | this.gI.zzaex;
        this.gI.zzaev = this.gI.zzaex ^ this.gI.zzaev;
        // zzaex must take zzaev & zzzh before the next line overwrites zzaev with zzaev & ~zzzh;
        // together the two cover every set bit of zzaev.
        this.gI.zzaex = this.gI.zzaev & this.gI.zzzh;
        this.gI.zzaev = this.gI.zzaev & (this.gI.zzzh ^ -1);
        this.gI.zzzl = this.gI.zzyz & (this.gI.zzzp ^ -1);
        this.gI.zzabb = this.gI.zzadn | this.gI.zzzl;
        this.gI.zzabp = this.gI.zzzh & (this.gI.zzzl ^ -1);
        this.gI.zzaex = this.gI.zzzl ^ this.gI.zzaex;
        this.gI.zzaex = this.gI.zzaaf | this.gI.zzaex;
        this.gI.zzzx = this.gI.zzzl & (this.gI.zzadn ^ -1);
        this.gI.zzado = this.gI.zzadn | this.gI.zzzp;
        this.gI.zzaek = this.gI.zzyz & this.gI.zzzp;
        this.gI.zzado = this.gI.zzaek ^ this.gI.zzado;
        this.gI.zzacl = this.gI.zzado ^ this.gI.zzacl;
        this.gI.zzaex = this.gI.zzacl ^ this.gI.zzaex;
        this.gI.zzacl = this.gI.zzzp & (this.gI.zzyz ^ -1);
        this.gI.zzado = this.gI.zzacl & (this.gI.zzadn ^ -1);
        this.gI.zzado = this.gI.zzzl ^ this.gI.zzado;
        this.gI.zzabp = this.gI.zzado ^ this.gI.zzabp;
        this.gI.zzabp = this.gI.zzaaf | this.gI.zzabp;
        this.gI.zzabp = this.gI.zzafb ^ this.gI.zzabp;
        // zzafb and zzabp split on zzadp in opposite directions; zzafb reads zzabp before it is
        // masked in place. Both are XORed with zzaev and deposited into zzabg and zzaaw.
        this.gI.zzafb = this.gI.zzadp & (this.gI.zzabp ^ -1);
        this.gI.zzabp = this.gI.zzabp & (this.gI.zzadp ^ -1);
        this.gI.zzado = this.gI.zzzh & (this.gI.zzacl ^ -1);
        this.gI.zzado = this.gI.zzzx ^ this.gI.zzado;
        this.gI.zzado = this.gI.zzado & (this.gI.zzaaf ^ -1);
        this.gI.zzabb = this.gI.zzacl ^ this.gI.zzabb;
        this.gI.zzadv = this.gI.zzabb ^ this.gI.zzadv;
        this.gI.zzado = this.gI.zzadv ^ this.gI.zzado;
        this.gI.zzadv = this.gI.zzadp | this.gI.zzado;
        this.gI.zzadv = this.gI.zzaex ^ this.gI.zzadv;
        // zzzg accumulates. zzado, completed below by XOR with zzabs, becomes a selector against
        // zzabk and zzaet in the zzzt block.
        this.gI.zzzg = this.gI.zzadv ^ this.gI.zzzg;
        this.gI.zzado = this.gI.zzado & this.gI.zzadp;
        this.gI.zzado = this.gI.zzaex ^ this.gI.zzado;
        this.gI.zzado = this.gI.zzado ^ this.gI.zzabs;
        this.gI.zzaev = this.gI.zzacl ^ this.gI.zzaev;
        this.gI.zzaev = this.gI.zzaaf | this.gI.zzaev;
        this.gI.zzaev = this.gI.zzaem ^ this.gI.zzaev;
        this.gI.zzabp = this.gI.zzaev ^ this.gI.zzabp;
        this.gI.zzaaw = this.gI.zzabp ^ this.gI.zzaaw;
        this.gI.zzafb = this.gI.zzaev ^ this.gI.zzafb;
        this.gI.zzabg = this.gI.zzafb ^ this.gI.zzabg;
        this.gI.zzacs = this.gI.zzaet & (this.gI.zzacs ^ -1);
        this.gI.zzacs = this.gI.zzabz ^ this.gI.zzacs;
        this.gI.zzacr = this.gI.zzacs ^ this.gI.zzacr;
        this.gI.zzacr = this.gI.zzadm & (this.gI.zzacr ^ -1);
        this.gI.zzacr = this.gI.zzacq ^ this.gI.zzacr;
        // zzadx accumulates, then combines with zzadn, zzaaz and zzaaf; zzacq and zzacs get the
        // same zzadx & ~zzadn, and zzabz and zzacs both get that value ANDed with zzaaz.
        this.gI.zzadx = this.gI.zzacr ^ this.gI.zzadx;
        this.gI.zzacr = this.gI.zzadx | this.gI.zzacj;
        this.gI.zzacq = this.gI.zzadx & (this.gI.zzadn ^ -1);
        this.gI.zzacs = this.gI.zzadx & (this.gI.zzadn ^ -1);
        this.gI.zzabz = this.gI.zzacs & this.gI.zzaaz;
        this.gI.zzacs = this.gI.zzacs & this.gI.zzaaz;
        this.gI.zzafb = this.gI.zzaaz | this.gI.zzadx;
        this.gI.zzafb = this.gI.zzafb & (this.gI.zzaaf ^ -1);
        this.gI.zzaev = this.gI.zzadn | this.gI.zzadx;
        this.gI.zzabp = this.gI.zzaaz & (this.gI.zzaev ^ -1);
        this.gI.zzaev = this.gI.zzaaz & this.gI.zzaev;
        this.gI.zzabu = this.gI.zzaet & this.gI.zzabu;
        this.gI.zzabu = this.gI.zzacy ^ this.gI.zzabu;
        this.gI.zzabu = this.gI.zzabs & (this.gI.zzabu ^ -1);
        this.gI.zzabu = this.gI.zzaes ^ this.gI.zzabu;
        this.gI.zzabu = this.gI.zzadm & (this.gI.zzabu ^ -1);
        this.gI.zzabu = this.gI.zzzd ^ this.gI.zzabu;
        // zzaea accumulates and the block through zzadz works on zzaea, zzyx, zzzv, zzaad, zzacw
        // and zzzf. (zzyx | zzzd) ^ zzzd reduces to zzyx & ~zzzd.
        this.gI.zzaea = this.gI.zzabu ^ this.gI.zzaea;
        this.gI.zzabu = this.gI.zzaea & (this.gI.zzyx ^ -1);
        this.gI.zzabu = this.gI.zzabu & (this.gI.zzaeo ^ -1);
        this.gI.zzzd = this.gI.zzaea | this.gI.zzzv;
        this.gI.zzaes = this.gI.zzyx | this.gI.zzzd;
        this.gI.zzaes = this.gI.zzzd ^ this.gI.zzaes;
        this.gI.zzaes = this.gI.zzaad & this.gI.zzaes;
        this.gI.zzacy = this.gI.zzzd & (this.gI.zzyx ^ -1);
        this.gI.zzacy = this.gI.zzaea ^ this.gI.zzacy;
        this.gI.zzaem = this.gI.zzaad & this.gI.zzacy;
        this.gI.zzacy = this.gI.zzacy & (this.gI.zzaad ^ -1);
        this.gI.zzacl = this.gI.zzzd & (this.gI.zzyx ^ -1);
        this.gI.zzaex = this.gI.zzzd & (this.gI.zzyx ^ -1);
        this.gI.zzadv = this.gI.zzzd & (this.gI.zzzv ^ -1);
        this.gI.zzabb = this.gI.zzyx | this.gI.zzadv;
        this.gI.zzabb = this.gI.zzaea ^ this.gI.zzabb;
        this.gI.zzadv = this.gI.zzyx | this.gI.zzadv;
        this.gI.zzadv = this.gI.zzadv | this.gI.zzaad;
        this.gI.zzzx = this.gI.zzaea & (this.gI.zzzv ^ -1);
        this.gI.zzzl = this.gI.zzzx & (this.gI.zzyx ^ -1);
        this.gI.zzzl = this.gI.zzzv ^ this.gI.zzzl;
        this.gI.zzzx = this.gI.zzzx & (this.gI.zzyx ^ -1);
        this.gI.zzaek = this.gI.zzaea & (this.gI.zzyx ^ -1);
        this.gI.zzabk = this.gI.zzaea ^ this.gI.zzzv;
        this.gI.zzaeu = this.gI.zzabk & (this.gI.zzyx ^ -1);
        this.gI.zzaar = this.gI.zzaad | this.gI.zzaeu;
        this.gI.zzaar = this.gI.zzabb ^ this.gI.zzaar;
        this.gI.zzaeu = this.gI.zzaeu & (this.gI.zzaad ^ -1);
        this.gI.zzaeu = this.gI.zzzl ^ this.gI.zzaeu;
        this.gI.zzaex = this.gI.zzabk ^ this.gI.zzaex;
        this.gI.zzaex = this.gI.zzaex & (this.gI.zzaad ^ -1);
        this.gI.zzaex = this.gI.zzabb ^ this.gI.zzaex;
        this.gI.zzaex = this.gI.zzaex | this.gI.zzacw;
        this.gI.zzacy = this.gI.zzabk ^ this.gI.zzacy;
        this.gI.zzzx = this.gI.zzabk ^ this.gI.zzzx;
        this.gI.zzzl = this.gI.zzaad & this.gI.zzzx;
        this.gI.zzzl = this.gI.zzacw | this.gI.zzzl;
        this.gI.zzzl = this.gI.zzaar ^ this.gI.zzzl;
        this.gI.zzzx = this.gI.zzaad & (this.gI.zzzx ^ -1);
        this.gI.zzzx = this.gI.zzabb ^ this.gI.zzzx;
        this.gI.zzaex = this.gI.zzzx ^ this.gI.zzaex;
        this.gI.zzzx = this.gI.zzaea & (this.gI.zzyx ^ -1);
        this.gI.zzzx = this.gI.zzaea ^ this.gI.zzzx;
        this.gI.zzabb = this.gI.zzzx & (this.gI.zzaad ^ -1);
        this.gI.zzaes = this.gI.zzzx ^ this.gI.zzaes;
        this.gI.zzaar = this.gI.zzyx | this.gI.zzaea;
        this.gI.zzaar = this.gI.zzzd ^ this.gI.zzaar;
        this.gI.zzaar = this.gI.zzaar | this.gI.zzaad;
        this.gI.zzaar = this.gI.zzyx ^ this.gI.zzaar;
        this.gI.zzaar = this.gI.zzacw | this.gI.zzaar;
        this.gI.zzaar = this.gI.zzacy ^ this.gI.zzaar;
        // zzzv & ~(zzaea & zzzv) equals zzzv & ~zzaea, so zzzd here is that value ORed with zzyx;
        // zzacy is later reassigned to zzzv & ~zzaea directly.
        this.gI.zzacy = this.gI.zzaea & this.gI.zzzv;
        this.gI.zzzd = this.gI.zzzv & (this.gI.zzacy ^ -1);
        this.gI.zzzd = this.gI.zzyx | this.gI.zzzd;
        this.gI.zzacu = this.gI.zzacy ^ this.gI.zzyx;
        this.gI.zzaem = this.gI.zzacu ^ this.gI.zzaem;
        this.gI.zzaem = this.gI.zzaem & (this.gI.zzacw ^ -1);
        this.gI.zzabb = this.gI.zzacy ^ this.gI.zzabb;
        this.gI.zzabb = this.gI.zzabb & (this.gI.zzacw ^ -1);
        this.gI.zzacy = this.gI.zzzv & (this.gI.zzaea ^ -1);
        this.gI.zzacc = this.gI.zzacy & (this.gI.zzaad ^ -1);
        this.gI.zzacc = this.gI.zzzx ^ this.gI.zzacc;
        this.gI.zzacc = this.gI.zzacc & (this.gI.zzacw ^ -1);
        this.gI.zzacc = this.gI.zzaes ^ this.gI.zzacc;
        this.gI.zzacc = this.gI.zzzf & (this.gI.zzacc ^ -1);
        this.gI.zzaes = this.gI.zzacy & (this.gI.zzyx ^ -1);
        this.gI.zzadv = this.gI.zzaes ^ this.gI.zzadv;
        this.gI.zzadv = this.gI.zzzf & this.gI.zzadv;
        this.gI.zzadv = this.gI.zzaex ^ this.gI.zzadv;
        this.gI.zzaao = this.gI.zzadv ^ this.gI.zzaao;
        this.gI.zzzd = this.gI.zzacy ^ this.gI.zzzd;
        this.gI.zzzd = this.gI.zzaad & (this.gI.zzzd ^ -1);
        this.gI.zzzd = this.gI.zzabk ^ this.gI.zzzd;
        this.gI.zzaem = this.gI.zzzd ^ this.gI.zzaem;
        this.gI.zzacc = this.gI.zzaem ^ this.gI.zzacc;
        this.gI.zzaai = this.gI.zzacc ^ this.gI.zzaai;
        // zzaai has just absorbed zzacc. zzzd = zzabg ^ (zzaai & ~zzabg) reduces to zzabg | zzaai:
        // with zzaai=1100, zzabg=1010, 0100 ^ 1010 = 1110.
        this.gI.zzacc = this.gI.zzaai & this.gI.zzabg;
        this.gI.zzaem = this.gI.zzaai & (this.gI.zzabg ^ -1);
        this.gI.zzzd = this.gI.zzaai & (this.gI.zzabg ^ -1);
        this.gI.zzzd = this.gI.zzabg ^ this.gI.zzzd;
        this.gI.zzacl = this.gI.zzacy ^ this.gI.zzacl;
        this.gI.zzacl = this.gI.zzacl & (this.gI.zzaad ^ -1);
        this.gI.zzacl = this.gI.zzacu ^ this.gI.zzacl;
        this.gI.zzabb = this.gI.zzacl ^ this.gI.zzabb;
        this.gI.zzabb = this.gI.zzzf & (this.gI.zzabb ^ -1);
        this.gI.zzabb = this.gI.zzaar ^ this.gI.zzabb;
        this.gI.zzaac = this.gI.zzabb ^ this.gI.zzaac;
        this.gI.zzacy = this.gI.zzacy ^ this.gI.zzyx;
        this.gI.zzacy = this.gI.zzaad & (this.gI.zzacy ^ -1);
        this.gI.zzacy = this.gI.zzyx ^ this.gI.zzacy;
        this.gI.zzacy = this.gI.zzacy | this.gI.zzacw;
        this.gI.zzacy = this.gI.zzaeu ^ this.gI.zzacy;
        this.gI.zzacy = this.gI.zzzf & this.gI.zzacy;
        this.gI.zzacy = this.gI.zzzl ^ this.gI.zzacy;
        this.gI.zzadz = this.gI.zzacy ^ this.gI.zzadz;
        // zzyv is masked and rebuilt, then gated by zzabf; this is the last read of zzabf's
        // incoming value, since zzabf is reassigned to zzadu & ~zzabo a few lines later.
        this.gI.zzyv = this.gI.zzada & (this.gI.zzyv ^ -1);
        this.gI.zzyv = this.gI.zzadw ^ this.gI.zzyv;
        this.gI.zzyv = this.gI.zzabf & (this.gI.zzyv ^ -1);
        this.gI.zzyv = this.gI.zzabo ^ this.gI.zzyv;
        this.gI.zzadu = this.gI.zzyv ^ this.gI.zzadu;
        this.gI.zzafg = this.gI.zzadu ^ this.gI.zzafg;
        this.gI.zzafg = this.gI.zzafg | this.gI.zzzo;
        this.gI.zzyv = this.gI.zzaet & this.gI.zzadu;
        // zzabo = zzafa & zzadu and zzabf = zzadu & ~zzabo reduce to zzadu & ~zzafa; zzaar gets
        // that same value again further down, after zzabf has been overwritten.
        this.gI.zzabo = this.gI.zzafa & this.gI.zzadu;
        this.gI.zzabf = this.gI.zzadu & (this.gI.zzabo ^ -1);
        this.gI.zzadw = this.gI.zzaet & (this.gI.zzabf ^ -1);
        this.gI.zzadw = this.gI.zzabf ^ this.gI.zzadw;
        this.gI.zzadw = this.gI.zzadw | this.gI.zzzo;
        this.gI.zzabf = this.gI.zzaet & (this.gI.zzabo ^ -1);
        this.gI.zzabf = this.gI.zzabo ^ this.gI.zzabf;
        this.gI.zzabf = this.gI.zzabf & (this.gI.zzzo ^ -1);
        // zzacy and zzaeu both get zzaet & ~zzabo; zzacy later absorbs zzabb and zzaez, zzaeu
        // absorbs zzyv.
        this.gI.zzada = this.gI.zzzo & (this.gI.zzabo ^ -1);
        this.gI.zzacy = this.gI.zzaet & (this.gI.zzabo ^ -1);
        this.gI.zzzl = this.gI.zzzo & this.gI.zzabo;
        this.gI.zzaeu = this.gI.zzaet & (this.gI.zzabo ^ -1);
        this.gI.zzabb = this.gI.zzaet & this.gI.zzabo;
        this.gI.zzabb = this.gI.zzadu ^ this.gI.zzabb;
        this.gI.zzact = this.gI.zzabb ^ this.gI.zzact;
        this.gI.zzact = this.gI.zzadi & this.gI.zzact;
        this.gI.zzabf = this.gI.zzabb ^ this.gI.zzabf;
        this.gI.zzaar = this.gI.zzadu & (this.gI.zzafa ^ -1);
        this.gI.zzacl = this.gI.zzaet & this.gI.zzaar;
        this.gI.zzacl = this.gI.zzaar ^ this.gI.zzacl;
        this.gI.zzada = this.gI.zzacl ^ this.gI.zzada;
        this.gI.zzada = this.gI.zzadi & (this.gI.zzada ^ -1);
        this.gI.zzacl = this.gI.zzacl & (this.gI.zzzo ^ -1);
        // zzaet & zzaar is formed for zzacl, zzacu and zzyv, each then XORed with a different
        // field (zzaar, zzafa, zzabo); zzadi selects the results through several masks before
        // zzabs gates them.
        this.gI.zzacu = this.gI.zzaet & this.gI.zzaar;
        this.gI.zzacu = this.gI.zzafa ^ this.gI.zzacu;
        this.gI.zzadt = this.gI.zzacu ^ this.gI.zzadt;
        this.gI.zzadt = this.gI.zzadi & (this.gI.zzadt ^ -1);
        this.gI.zzadt = this.gI.zzacl ^ this.gI.zzadt;
        this.gI.zzadt = this.gI.zzabs & (this.gI.zzadt ^ -1);
        this.gI.zzyv = this.gI.zzaar ^ this.gI.zzyv;
        this.gI.zzafg = this.gI.zzyv ^ this.gI.zzafg;
        this.gI.zzafg = this.gI.zzadi & (this.gI.zzafg ^ -1);
        this.gI.zzyv = this.gI.zzaet & this.gI.zzaar;
        this.gI.zzyv = this.gI.zzabo ^ this.gI.zzyv;
        this.gI.zzzl = this.gI.zzyv ^ this.gI.zzzl;
        this.gI.zzzl = this.gI.zzadi & (this.gI.zzzl ^ -1);
        this.gI.zzzl = this.gI.zzabf ^ this.gI.zzzl;
        this.gI.zzabf = this.gI.zzzo & (this.gI.zzyv ^ -1);
        this.gI.zzabf = this.gI.zzabb ^ this.gI.zzabf;
        this.gI.zzafg = this.gI.zzabf ^ this.gI.zzafg;
        this.gI.zzafg = this.gI.zzabs & this.gI.zzafg;
        this.gI.zzabf = this.gI.zzadu & (this.gI.zzzo ^ -1);
        this.gI.zzabb = this.gI.zzafa ^ this.gI.zzadu;
        this.gI.zzabo = this.gI.zzaet & (this.gI.zzabb ^ -1);
        this.gI.zzacl = this.gI.zzabb ^ this.gI.zzaet;
        this.gI.zzadw = this.gI.zzacl ^ this.gI.zzadw;
        this.gI.zzacl = this.gI.zzaet & (this.gI.zzabb ^ -1);
        this.gI.zzacl = this.gI.zzaar ^ this.gI.zzacl;
        this.gI.zzacl = this.gI.zzacl ^ this.gI.zzzo;
        this.gI.zzacy = this.gI.zzabb ^ this.gI.zzacy;
        this.gI.zzaez = this.gI.zzacy ^ this.gI.zzaez;
        this.gI.zzact = this.gI.zzaez ^ this.gI.zzact;
        this.gI.zzact = this.gI.zzabs & (this.gI.zzact ^ -1);
        this.gI.zzaez = this.gI.zzzo & (this.gI.zzadu ^ -1);
        this.gI.zzaez = this.gI.zzyv ^ this.gI.zzaez;
        this.gI.zzaez = this.gI.zzadi & this.gI.zzaez;
        this.gI.zzyv = this.gI.zzadu | this.gI.zzafa;
        this.gI.zzaeu = this.gI.zzyv ^ this.gI.zzaeu;
        this.gI.zzabf = this.gI.zzaeu ^ this.gI.zzabf;
        this.gI.zzaez = this.gI.zzabf ^ this.gI.zzaez;
        this.gI.zzafg = this.gI.zzaez ^ this.gI.zzafg;
        // zzzt accumulates and the last block selects mostly on zzzt, zzacd, zzabt, zzyx, zzaea,
        // zzaeo, zzaaj, zzaab, zzaey and zzafd. zzzt ^ (zzzt & ~zzacd) reduces to zzzt & zzacd
        // before the OR with zzabt.
        this.gI.zzzt = this.gI.zzafg ^ this.gI.zzzt;
        this.gI.zzafg = this.gI.zzzt & (this.gI.zzacd ^ -1);
        this.gI.zzafg = this.gI.zzzt ^ this.gI.zzafg;
        this.gI.zzafg = this.gI.zzabt | this.gI.zzafg;
        this.gI.zzaez = this.gI.zzzt ^ this.gI.zzyx;
        this.gI.zzabf = this.gI.zzaea & this.gI.zzaez;
        this.gI.zzabf = this.gI.zzyx ^ this.gI.zzabf;
        this.gI.zzaeu = this.gI.zzaez ^ this.gI.zzaea;
        this.gI.zzacy = this.gI.zzaeo | this.gI.zzaez;
        this.gI.zzabb = this.gI.zzaea & this.gI.zzaez;
        this.gI.zzaar = this.gI.zzaea & this.gI.zzzt;
        this.gI.zzacu = this.gI.zzyx | this.gI.zzzt;
        this.gI.zzacu = this.gI.zzaea & (this.gI.zzacu ^ -1);
        this.gI.zzacu = this.gI.zzacu & (this.gI.zzaeo ^ -1);
        this.gI.zzabk = this.gI.zzzt & this.gI.zzyx;
        this.gI.zzadv = this.gI.zzaea & this.gI.zzabk;
        this.gI.zzadv = this.gI.zzabk ^ this.gI.zzadv;
        this.gI.zzacy = this.gI.zzadv ^ this.gI.zzacy;
        this.gI.zzacy = this.gI.zzaaj & (this.gI.zzacy ^ -1);
        this.gI.zzacy = this.gI.zzaab | this.gI.zzacy;
        this.gI.zzadv = this.gI.zzadv & (this.gI.zzaeo ^ -1);
        this.gI.zzaex = this.gI.zzaeo | this.gI.zzabk;
        this.gI.zzaex = this.gI.zzaeu ^ this.gI.zzaex;
        this.gI.zzabk = this.gI.zzabk & (this.gI.zzaeo ^ -1);
        this.gI.zzabk = this.gI.zzabf ^ this.gI.zzabk;
        this.gI.zzabk = this.gI.zzaaj & (this.gI.zzabk ^ -1);
        this.gI.zzaeu = this.gI.zzzt & (this.gI.zzaey ^ -1);
        this.gI.zzaes = this.gI.zzaeu ^ this.gI.zzacd;
        this.gI.zzaes = this.gI.zzaes & (this.gI.zzabt ^ -1);
        this.gI.zzzx = this.gI.zzacd | this.gI.zzaeu;
        this.gI.zzzx = this.gI.zzaeu ^ this.gI.zzzx;
        this.gI.zzaes = this.gI.zzzx ^ this.gI.zzaes;
        this.gI.zzzx = this.gI.zzaeu & (this.gI.zzacd ^ -1);
        // zzaeu holds zzzt & ~zzaey, so zzaby = zzaey | zzaeu equals zzaey | zzzt; zzabh and the
        // later masked zzaby both take that value & ~zzacd.
        this.gI.zzaby = this.gI.zzaey | this.gI.zzaeu;
        this.gI.zzabh = this.gI.zzaby & (this.gI.zzacd ^ -1);
        this.gI.zzzn = this.gI.zzaby ^ this.gI.zzacd;
        this.gI.zzadk = this.gI.zzabt | this.gI.zzzn;
        this.gI.zzadk = this.gI.zzabh ^ this.gI.zzadk;
        this.gI.zzadk = this.gI.zzadk & (this.gI.zzaab ^ -1);
        this.gI.zzaby = this.gI.zzaby & (this.gI.zzacd ^ -1);
        this.gI.zzaef = this.gI.zzzt & (this.gI.zzacd ^ -1);
        this.gI.zzacm = this.gI.zzacd | this.gI.zzzt;
        this.gI.zzaco = this.gI.zzzt & (this.gI.zzacd ^ -1);
        this.gI.zzabr = this.gI.zzyx & (this.gI.zzzt ^ -1);
        this.gI.zzacu = this.gI.zzabr ^ this.gI.zzacu;
        this.gI.zzabk = this.gI.zzacu ^ this.gI.zzabk;
        this.gI.zzabk = this.gI.zzabk & (this.gI.zzaab ^ -1);
        this.gI.zzacu = this.gI.zzaea & this.gI.zzabr;
        this.gI.zzacu = this.gI.zzacu & (this.gI.zzaeo ^ -1);
        this.gI.zzadl = this.gI.zzaeo & this.gI.zzabr;
        this.gI.zzabr = this.gI.zzyx & (this.gI.zzabr ^ -1);
        this.gI.zzabb = this.gI.zzabr ^ this.gI.zzabb;
        this.gI.zzzu = this.gI.zzaea & (this.gI.zzabr ^ -1);
        this.gI.zzzu = this.gI.zzaez ^ this.gI.zzzu;
        this.gI.zzzu = this.gI.zzaeo | this.gI.zzzu;
        this.gI.zzaar = this.gI.zzabr ^ this.gI.zzaar;
        this.gI.zzabr = this.gI.zzaea & (this.gI.zzzt ^ -1);
        this.gI.zzadv = this.gI.zzabr ^ this.gI.zzadv;
        this.gI.zzadv = this.gI.zzaaj & (this.gI.zzadv ^ -1);
        this.gI.zzadv = this.gI.zzaex ^ this.gI.zzadv;
        this.gI.zzabk = this.gI.zzadv ^ this.gI.zzabk;
        // zzabk is finished by XOR with zzzo and combined with zzado; zzaex, zzabr and zzafk all
        // start from zzabk & zzado and are then XORed with different terms.
        this.gI.zzabk = this.gI.zzabk ^ this.gI.zzzo;
        this.gI.zzadv = this.gI.zzabk & (this.gI.zzado ^ -1);
        this.gI.zzaex = this.gI.zzabk & this.gI.zzado;
        this.gI.zzaex = this.gI.zzado ^ this.gI.zzaex;
        this.gI.zzabr = this.gI.zzabk & this.gI.zzado;
        this.gI.zzaeb = this.gI.zzabk & (this.gI.zzado ^ -1);
        this.gI.zzaeb = this.gI.zzado ^ this.gI.zzaeb;
        this.gI.zzafk = this.gI.zzabk & this.gI.zzado;
        this.gI.zzaca = this.gI.zzzt ^ this.gI.zzaey;
        this.gI.zzaco = this.gI.zzaca ^ this.gI.zzaco;
        this.gI.zzafj = this.gI.zzaco & (this.gI.zzabt ^ -1);
        this.gI.zzafj = this.gI.zzaab | this.gI.zzafj;
        this.gI.zzaca = this.gI.zzaca ^ this.gI.zzacd;
        this.gI.zzaas = this.gI.zzaca ^ this.gI.zzaas;
        this.gI.zzaca = this.gI.zzaey & (this.gI.zzzt ^ -1);
        this.gI.zzafh = this.gI.zzacd | this.gI.zzaca;
        this.gI.zzack = this.gI.zzafh ^ this.gI.zzack;
        this.gI.zzafh = this.gI.zzack & (this.gI.zzaab ^ -1);
        this.gI.zzafh = this.gI.zzack ^ this.gI.zzafh;
        this.gI.zzafh = this.gI.zzafd & (this.gI.zzafh ^ -1);
        this.gI.zzaef = this.gI.zzaca ^ this.gI.zzaef;
        this.gI.zzafg = this.gI.zzaef ^ this.gI.zzafg;
        this.gI.zzafg = this.gI.zzaab | this.gI.zzafg;
        this.gI.zzafg = this.gI.zzaas ^ this.gI.zzafg;
        this.gI.zzafh = this.gI.zzafg ^ this.gI.zzafh;
        this.gI.zzaak = this.gI.zzafh ^ this.gI.zzaak;
        this.gI.zzaef = this.gI.zzabt & (this.gI.zzaef ^ -1);
        this.gI.zzaef = this.gI.zzaab | this.gI.zzaef;
        this.gI.zzaby = this.gI.zzaca ^ this.gI.zzaby;
        this.gI.zzafh = this.gI.zzaca ^ this.gI.zzacd;
        this.gI.zzafh = this.gI.zzabt & (this.gI.zzafh ^ -1);
        this.gI.zzafh = this.gI.zzaco ^ this.gI.zzafh;
        this.gI.zzaef = this.gI.zzafh ^ this.gI.zzaef;
        this.gI.zzzx = this.gI.zzaca ^ this.gI.zzzx;
        this.gI.zzacp = this.gI.zzzx ^ this.gI.zzacp;
        this.gI.zzafj = this.gI.zzacp ^ this.gI.zzafj;
        // zzaca held zzaey & ~zzzt, so zzaey & ~zzaca equals zzaey & zzzt. Example zzaey=1100,
        // zzzt=1010: zzaca=0100, result 1000.
        this.gI.zzaca = this.gI.zzaey & (this.gI.zzaca ^ -1);
        this.gI.zzyw = this.gI.zzaca ^ this.gI.zzyw;
        this.gI.zzyw = this.gI.zzabt & this.gI.zzyw;
        this.gI.zzyw = this.gI.zzabh ^ this.gI.zzyw;
        this.gI.zzadk = this.gI.zzyw ^ this.gI.zzadk;
        this.gI.zzadk = this.gI.zzadk & (this.gI.zzafd ^ -1);
        this.gI.zzadk = this.gI.zzaef ^ this.gI.zzadk;
        // zzaet is folded a second time in this call, now with zzadk. Terms between the two folds
        // read the first updated value; everything after this line reads the twice-updated one.
        this.gI.zzaet = this.gI.zzadk ^ this.gI.zzaet;
        // Most terms from here to the zzacm steps are functions of zzaet, zzado and zzabk; zzzx
        // and zzaas also bring in zzaac. zzack = zzaet | zzado is shared by zzabd, zzafk, zzzb,
        // zzafl, zzafm, zzaco and zzafn.
        this.gI.zzadk = this.gI.zzado & (this.gI.zzaet ^ -1);
        this.gI.zzabr = this.gI.zzadk ^ this.gI.zzabr;
        this.gI.zzadk = this.gI.zzaet ^ this.gI.zzado;
        this.gI.zzyw = this.gI.zzabk & this.gI.zzadk;
        this.gI.zzyw = this.gI.zzaet ^ this.gI.zzyw;
        this.gI.zzabh = this.gI.zzabk & this.gI.zzadk;
        this.gI.zzabh = this.gI.zzado ^ this.gI.zzabh;
        this.gI.zzacp = this.gI.zzabk & this.gI.zzadk;
        this.gI.zzzx = this.gI.zzaac & (this.gI.zzaet ^ -1);
        this.gI.zzafh = this.gI.zzaet & this.gI.zzado;
        this.gI.zzaco = this.gI.zzabk & (this.gI.zzafh ^ -1);
        this.gI.zzafg = this.gI.zzado & (this.gI.zzafh ^ -1);
        this.gI.zzafg = this.gI.zzabk & (this.gI.zzafg ^ -1);
        this.gI.zzaas = this.gI.zzaac & this.gI.zzaet;
        this.gI.zzack = this.gI.zzaet | this.gI.zzado;
        this.gI.zzabd = this.gI.zzabk & this.gI.zzack;
        this.gI.zzabd = this.gI.zzadk ^ this.gI.zzabd;
        this.gI.zzafk = this.gI.zzack ^ this.gI.zzafk;
        this.gI.zzzb = this.gI.zzabk & (this.gI.zzack ^ -1);
        this.gI.zzafl = this.gI.zzabk & this.gI.zzack;
        this.gI.zzafl = this.gI.zzado ^ this.gI.zzafl;
        this.gI.zzafm = this.gI.zzack ^ this.gI.zzabk;
        this.gI.zzaco = this.gI.zzack ^ this.gI.zzaco;
        this.gI.zzafn = this.gI.zzack & (this.gI.zzado ^ -1);
        this.gI.zzafn = this.gI.zzabk & (this.gI.zzafn ^ -1);
        this.gI.zzafo = this.gI.zzabk & (this.gI.zzack ^ -1);
        this.gI.zzafo = this.gI.zzaet ^ this.gI.zzafo;
        this.gI.zzafp = this.gI.zzaet & (this.gI.zzado ^ -1);
        this.gI.zzacp = this.gI.zzafp ^ this.gI.zzacp;
        this.gI.zzafq = this.gI.zzabk & this.gI.zzafp;
        this.gI.zzafg = this.gI.zzafp ^ this.gI.zzafg;
        this.gI.zzafp = this.gI.zzabk & this.gI.zzafp;
        this.gI.zzafp = this.gI.zzack ^ this.gI.zzafp;
        // zzacm, which held zzacd | zzzt, absorbs zzaca and is masked by ~zzabt twice on two
        // paths; the second path goes through zzaab and zzafd into zzacb.
        this.gI.zzacm = this.gI.zzaca ^ this.gI.zzacm;
        this.gI.zzaca = this.gI.zzacm & (this.gI.zzabt ^ -1);
        this.gI.zzaca = this.gI.zzaby ^ this.gI.zzaca;
        this.gI.zzaca = this.gI.zzaab | this.gI.zzaca;
        this.gI.zzacm = this.gI.zzacm & (this.gI.zzabt ^ -1);
        this.gI.zzacm = this.gI.zzacd ^ this.gI.zzacm;
        this.gI.zzacm = this.gI.zzaab | this.gI.zzacm;
        this.gI.zzacm = this.gI.zzaes ^ this.gI.zzacm;
        this.gI.zzacm = this.gI.zzafd & this.gI.zzacm;
        this.gI.zzacm = this.gI.zzafj ^ this.gI.zzacm;
        this.gI.zzacb = this.gI.zzacm ^ this.gI.zzacb;
        // zzacm is reused as zzzt & ~zzyx; zzafj = zzacm ^ (zzaea & zzacm) reduces to zzacm &
        // ~zzaea, and zzaar is later rebuilt as zzacm | zzaea.
        this.gI.zzacm = this.gI.zzzt & (this.gI.zzyx ^ -1);
        this.gI.zzafj = this.gI.zzaea & this.gI.zzacm;
        this.gI.zzafj = this.gI.zzacm ^ this.gI.zzafj;
        this.gI.zzaes = this.gI.zzaaj & (this.gI.zzafj ^ -1);
        this.gI.zzaby = this.gI.zzaeo | this.gI.zzacm;
        this.gI.zzaby = this.gI.zzaar ^ this.gI.zzaby;
        this.gI.zzaby = this.gI.zzaaj & this.gI.zzaby;
        this.gI.zzaby = this.gI.zzafj ^ this.gI.zzaby;
        this.gI.zzaby = this.gI.zzaab | this.gI.zzaby;
        this.gI.zzafj = this.gI.zzaea & (this.gI.zzacm ^ -1);
        this.gI.zzaar = this.gI.zzyx | this.gI.zzacm;
        this.gI.zzafr = this.gI.zzaar ^ this.gI.zzaea;
        this.gI.zzacu = this.gI.zzafr ^ this.gI.zzacu;
        this.gI.zzacu = this.gI.zzaaj & this.gI.zzacu;
        this.gI.zzafj = this.gI.zzaar ^ this.gI.zzafj;
        this.gI.zzafj = this.gI.zzafj & (this.gI.zzaeo ^ -1);
        this.gI.zzafj = this.gI.zzabb ^ this.gI.zzafj;
        this.gI.zzabu = this.gI.zzaar ^ this.gI.zzabu;
        this.gI.zzaar = this.gI.zzaea & (this.gI.zzacm ^ -1);
        this.gI.zzaar = this.gI.zzacm ^ this.gI.zzaar;
        this.gI.zzaar = this.gI.zzaar & this.gI.zzaeo;
        this.gI.zzaar = this.gI.zzaez ^ this.gI.zzaar;
        this.gI.zzaes = this.gI.zzaar ^ this.gI.zzaes;
        this.gI.zzaby = this.gI.zzaes ^ this.gI.zzaby;
        // zzzk accumulates here. It selected terms in the zzabe block, but that block ran before
        // this line, so the new zzzk first takes effect in the next call.
        this.gI.zzzk = this.gI.zzaby ^ this.gI.zzzk;
        // Last result: zzaby = zzzn ^ (zzabt | (zzaeu ^ (zzzt & ~zzacd))). The method returns
        // nothing, so the fields left in the zzbx object are the whole outcome of the call.
        this.gI.zzaby = this.gI.zzzt & (this.gI.zzacd ^ -1);
        this.gI.zzaby = this.gI.zzaeu ^ this.gI.zzaby;
        this.gI.zzaby = this.gI.zzabt | this.gI.zzaby;
        this.gI.zzaby = this.gI.zzzn ^ this.gI.zzaby;
    }
}
